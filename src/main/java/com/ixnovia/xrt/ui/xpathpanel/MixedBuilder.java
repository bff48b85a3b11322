/*
 * Container builder for mixed content. Its default label is just "mixed", without cardinality
 * text, while ContainerBuilder adds one child per item of the group.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDMixed;

public class MixedBuilder extends ContainerBuilder {
    public MixedBuilder(DTD dtd, DTDMixed mixed, NodeTransformer transformer) {
        super(dtd, mixed, transformer);
    }

    protected Object createDefaultModelObject() {
        return "mixed";
    }
}
