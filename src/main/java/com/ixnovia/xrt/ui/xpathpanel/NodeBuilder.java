/*
 * Shared contract for the DTD tree builders: each returns one Swing tree node, possibly with
 * children, or throws NodeBuilderException.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import javax.swing.tree.MutableTreeNode;

public interface NodeBuilder {
    MutableTreeNode buildNode() throws NodeBuilderException;
}
