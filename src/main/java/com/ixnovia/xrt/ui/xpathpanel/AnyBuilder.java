/*
 * Builds one leaf tree node for a DTD ANY content item. The node's user object is the
 * transformer's result for the item when a transformer is set. Otherwise it is a default label
 * made of "any" followed by the cardinality text from NodeBuilderFactory.getOutput. Any failure,
 * including one thrown by the transformer, is wrapped in NodeBuilderException.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTDAny;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class AnyBuilder implements NodeBuilder {
    protected DTDAny any;
    protected NodeTransformer transformer;

    public AnyBuilder(DTDAny any, NodeTransformer transformer) {
        this.any = any;
        this.transformer = transformer;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            // A null transformer means the default label is used; otherwise whatever object the
            // transformer returns becomes the node's user object.
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(any));
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    protected Object createDefaultModelObject() {
        return "any  " + NodeBuilderFactory.getOutput(any.cardinal);
    }
}
