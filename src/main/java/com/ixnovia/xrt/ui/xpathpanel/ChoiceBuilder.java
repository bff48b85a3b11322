/*
 * Container builder for a DTD choice group. It only supplies the default label, "choice" followed
 * by the group's cardinality text, while ContainerBuilder adds one child node per alternative.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDChoice;

public class ChoiceBuilder extends ContainerBuilder {
    public ChoiceBuilder(DTD dtd, DTDChoice choice, NodeTransformer transformer) {
        super(dtd, choice, transformer);
    }

    protected Object createDefaultModelObject() {
        return "choice " + NodeBuilderFactory.getOutput(container.cardinal);
    }
}
