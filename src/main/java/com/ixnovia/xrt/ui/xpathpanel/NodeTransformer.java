/*
 * Builds a tree node's user object; without one, builders use default text.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public interface NodeTransformer
{
	Object transform(Object model) throws ModelNodeFactoryException;
}
