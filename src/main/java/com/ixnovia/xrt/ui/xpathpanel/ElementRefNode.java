/*
 * Tree node for a reference, by name, to a DTD element inside a content model. It is created with
 * no children. bindElement later looks the name up in the DTD's element map and inserts the
 * attribute and content nodes built by ElementBuilder. The same transformer is kept, so the later
 * children are labelled the same way as the rest of the tree.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDName;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class ElementRefNode extends DefaultMutableTreeNode {
    protected DTD dtd;
    protected DTDName name;
    /**
     * Set only after the children have been inserted; it keeps a second call from adding another
     * set of children.
     */
    protected boolean bound;
    protected NodeTransformer transformer;

    public ElementRefNode(DTD dtd, DTDName name, NodeTransformer transformer) {
        this.dtd = dtd;
        this.name = name;
        this.transformer = transformer;
    }

    public ElementRefNode(DTD dtd, DTDName name, NodeTransformer transformer, Object userObject) {
        super(userObject);
        this.dtd = dtd;
        this.name = name;
        this.transformer = transformer;
    }

    public ElementRefNode(DTD dtd, DTDName name, NodeTransformer transformer, Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
        this.dtd = dtd;
        this.name = name;
        this.transformer = transformer;
    }

    // children are built lazily by bindElement, so the node always looks expandable
    public boolean isLeaf() {
        return false;
    }

    /**
     * The model passed in must be the one displaying this node, because it is reloaded to show the
     * new children.
     */
    public MutableTreeNode bindElement(DefaultTreeModel model) throws ElementCannotBeBound {
        // Repeated calls return at once, so expanding the node twice never duplicates its
        // children.
        if(bound) return this;
        // The element map is keyed by the element name, so the reference's name value is used
        // directly as the key.
        Object obj = dtd.elements.get(name.getValue());
        if(obj == null) {
            throw new ElementCannotBeBound("Element " + name.getValue() + " not found.");
        }
        try {
            DTDElement element = (DTDElement)obj;
            // The children are all built before any insert, so a failure here leaves the node
            // empty and unbound, and a later call can retry.
            MutableTreeNode[] children = ElementBuilder.buildElementChildNodes(dtd, element, transformer);
            for (int i = 0; i < children.length; i++) {
                insert(children[i], i);
            }
            bound = true;
            // The reload tells the model that the structure under this node changed, so attached
            // views show the new children.
            model.reload(this);
            return this;
        } catch (Exception e) {
            throw new ElementCannotBeBound(e);
        }
    }
}
