/*
 * Turns a name reference inside a content model into an ElementRefNode instead of a fully built
 * subtree, so the referenced element's children are built only when bindElement is called. The
 * label is the name followed by its cardinality text, or the transformer's result for the name.
 * Any failure is wrapped in NodeBuilderException.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDName;

import javax.swing.tree.MutableTreeNode;

public class NameBuilder implements NodeBuilder {
    protected DTDName name;
    protected NodeTransformer transformer;
    protected DTD dtd;

    public NameBuilder(DTD dtd, DTDName name, NodeTransformer transformer) {
        this.name = name;
        this.transformer = transformer;
        this.dtd = dtd;
    }

    public MutableTreeNode buildNode() throws NodeBuilderException {
        try {
            MutableTreeNode node;
            if(transformer == null) {
                // The transformer is null in this branch. Handing it on means the children built
                // later also get default labels.
                node = new ElementRefNode(dtd, name, transformer, createDefaultModelObject());
            }
            else {
                // The same transformer is handed to the node so that its later children are
                // labelled consistently with this one.
                node = new ElementRefNode(dtd, name, transformer, transformer.transform(name));
            }
            return node;
        } catch (Exception e) {
            throw new NodeBuilderException(e);
        }
    }

    protected Object createDefaultModelObject() {
        // For example, a name b with cardinality text "*" would show as "b *".
        return name.getValue() + " " + NodeBuilderFactory.getOutput(name.cardinal);
    }
}
