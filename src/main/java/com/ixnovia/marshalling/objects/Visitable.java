package com.ixnovia.marshalling.objects;

/**
 * A node of an object tree that a visitor walks through its children.
 */
public interface Visitable {

	/**
	 * The child objects in their order; empty for a leaf.
	 */
	public Object[] getChildren();
}
