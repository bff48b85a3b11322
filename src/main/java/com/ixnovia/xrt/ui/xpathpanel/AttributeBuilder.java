/*
 * Builds one leaf tree node for a single DTD attribute. The label is the transformer's result when
 * a transformer is set; otherwise it is "@" followed by the attribute name, so an attribute named
 * id shows as "@id". Any failure is wrapped in NodeBuilderException.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTDAttribute;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class AttributeBuilder implements NodeBuilder {
    protected DTDAttribute attribute;
    protected NodeTransformer transformer;

    public AttributeBuilder(DTDAttribute attribute, NodeTransformer transformer) {
        this.attribute = attribute;
        this.transformer = transformer;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            // The transformer is consulted per node; null selects the default label.
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(attribute));
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    protected Object createDefaultModelObject() {
        return "@" + attribute.getName();
    }
}
