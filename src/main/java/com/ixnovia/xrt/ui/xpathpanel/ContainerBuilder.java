/*
 * Builds the tree node for a DTD content group and then one child node per item of the group. Each
 * child's builder comes from NodeBuilderFactory, so nested groups are built recursively through
 * the same path. Subclasses supply only the default label used when no transformer is set.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDItem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public abstract class ContainerBuilder implements NodeBuilder {
    protected DTDContainer container;
    protected NodeTransformer transformer;
    /**
     * The DTD is passed down to each child builder so that nested builders can look up
     * declarations.
     */
    protected DTD dtd;

    public ContainerBuilder(DTD dtd, DTDContainer container, NodeTransformer transformer) {
        this.dtd = dtd;
        this.container = container;
        this.transformer = transformer;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(container));
            }
            DTDItem[] items = container.getItems();
            // Each item is inserted at its own index, so the children keep the group's declaration
            // order. A failure in any child aborts the whole group.
            for (int i = 0; i < items.length; i++) {
                DTDItem item = items[i];
                NodeBuilder builder = NodeBuilderFactory.getInstance().newBuilder(dtd, item, transformer);
                node.insert(builder.buildNode(), i);
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }
    /**
     * Label for the group node, used only when no transformer is set.
     */
    protected abstract Object createDefaultModelObject();
}
