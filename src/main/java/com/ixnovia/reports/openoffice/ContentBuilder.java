package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.Node;

public abstract class ContentBuilder
{

	protected final Styles styles;

	protected final ContentBuilderFactory factory;

	public ContentBuilder(ContentBuilderFactory factory, Styles styles)
	{
		this.styles = styles;
		this.factory = factory;
	}

	/**
	 * makes things on the entry node
	 *
	 * @param entry Node
	 * @param hook Node
	 * @throws ConversionException
	 */
	public abstract void construct(Node entry, Node hook) throws ConversionException;

	/**
	 * recursively iterates the child nodes of the entry
	 *
	 * @param entry Node
	 * @param hook Node
	 * @throws ConversionException
	 */
	public void iterate(Node entry, Node hook) throws ConversionException
	{
		// Only elements have children; text and other nodes end the recursion here.
		if (entry.getNodeType() != Node.ELEMENT_NODE)
		{
			return;
		}
		int size = ((Element) entry).nodeCount();
		for (int i = 0; i < size; i++)
		{
			Node node = ((Element) entry).node(i);
			// use factory pattern
			ContentBuilder builder = factory.createBuilder(node, styles);
			// A null builder means the tag is not converted itself, so its children are walked
			// into the same hook, flattening unknown wrappers.
			if (builder != null)
			{
				builder.construct(node, hook);
			}
			else
			{
				iterate(node, hook);
				// not found any - call recursively
			}

		}
	}
}
