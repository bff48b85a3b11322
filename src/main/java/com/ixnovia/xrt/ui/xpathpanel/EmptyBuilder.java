/*
 * Builds one leaf tree node for a DTD EMPTY content model. The label is the transformer's result,
 * or "empty" followed by the cardinality text from NodeBuilderFactory.getOutput. Any failure is
 * wrapped in NodeBuilderException.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTDEmpty;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class EmptyBuilder implements NodeBuilder {
    protected DTDEmpty empty;
    protected NodeTransformer transformer;

    public EmptyBuilder(DTDEmpty empty, NodeTransformer transformer) {
        this.empty = empty;
        this.transformer = transformer;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            // With no transformer the default label is shown; otherwise the transformer decides
            // the node's user object.
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(empty));
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }
    protected Object createDefaultModelObject() {
        return "empty " + NodeBuilderFactory.getOutput(empty.cardinal);
    }
}
