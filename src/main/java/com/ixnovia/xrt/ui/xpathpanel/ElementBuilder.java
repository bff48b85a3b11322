/*
 * Builds the subtree for one DTD element. The node is labelled with the element name, or with the
 * transformer's result for the element. Its children are one node per attribute followed by a
 * single node for the element's content model. The child-building step is a public static method,
 * so ElementRefNode reuses it to fill in a node after the fact.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ElementBuilder implements NodeBuilder {
    protected DTDElement element;
    protected NodeTransformer transformer;
    protected DTD dtd;

    public ElementBuilder(DTD dtd, DTDElement element, NodeTransformer transformer) {
        this.element = element;
        this.transformer = transformer;
        this.dtd = dtd;
    }

    /**
     * Returns the attribute nodes first, in map iteration order, then exactly one content node
     * last. For example, an element with attributes id and lang yields three nodes: two attribute
     * nodes, then the content node.
     */
    public static MutableTreeNode[] buildElementChildNodes(DTD dtd, DTDElement element, NodeTransformer transformer) throws NodeBuilderException {
        try {
            List arrayList = new ArrayList();

            for (Iterator iter = element.attributes.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                DTDAttribute attr = (DTDAttribute)entry.getValue();
                NodeBuilder builder = NodeBuilderFactory.getInstance().newBuilder(dtd, attr, transformer);
                MutableTreeNode child = builder.buildNode();
                arrayList.add(child);
            }

            // NodeBuilderFactory chooses the builder for the content item from its type, which may
            // be a group that recurses further.
            NodeBuilder contentBuilder = NodeBuilderFactory.getInstance().newBuilder(dtd, element.getContent(), transformer);
            MutableTreeNode contentNode = contentBuilder.buildNode();
            arrayList.add(contentNode);

            return (MutableTreeNode[])arrayList.toArray(new MutableTreeNode[arrayList.size()]);
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            if(transformer == null) {
                node = new DefaultMutableTreeNode(createDefaultModelObject());
            }
            else {
                node = new DefaultMutableTreeNode(transformer.transform(element));
            }

            MutableTreeNode[] children = buildElementChildNodes(dtd, element, transformer);
            for (int i = 0; i < children.length; i++) {
                MutableTreeNode child = children[i];
                node.insert(child, i);
            }

            return node;
        } catch (NodeBuilderException e) {
            throw e;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    /**
     * The default label is the bare element name, with no cardinality text.
     */
    protected Object createDefaultModelObject() {
        return element.getName();
    }
}
