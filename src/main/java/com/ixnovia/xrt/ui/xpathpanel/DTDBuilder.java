/*
 * Builds the root of the DTD tree. The root node is labelled "DOCTYPE" by default, or by the
 * transformer's result for the DTD. It has one child for each entry in the DTD's element map, and
 * each child is a full subtree produced by the builder that NodeBuilderFactory chooses for that
 * element. Any failure, from the transformer or from any element's subtree, is wrapped in
 * NodeBuilderException and aborts the whole tree.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDElement;

import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class DTDBuilder implements NodeBuilder {
    protected DTD dtd;
    protected NodeTransformer transformer;

    public DTDBuilder(DTD dtd, NodeTransformer transformer) {
        this.dtd = dtd;
        this.transformer = transformer;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(dtd));
            }

            int index = 0;
            // Children appear in whatever order this map's entry iteration yields, not necessarily
            // the order of declaration.
            for (Iterator iter = dtd.elements.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                DTDElement element = (DTDElement)entry.getValue();
                NodeBuilder builder = NodeBuilderFactory.getInstance().newBuilder(dtd, element, transformer);
                MutableTreeNode child = builder.buildNode();
                // The running index always equals the current child count, so each subtree is
                // appended after the previous one.
                node.insert(child, index);
                index++;
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    protected Object createDefaultModelObject() {
        return "DOCTYPE";
    }
}
