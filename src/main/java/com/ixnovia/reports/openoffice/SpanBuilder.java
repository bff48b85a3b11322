package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class SpanBuilder extends ContentBuilder
{

	public SpanBuilder(ContentBuilderFactory factory, Styles styles)
	{
		super(factory, styles);
	}

	/**
	 * makes things on the entry node
	 *
	 * @param entry Node
	 * @param hook Node
	 * @throws ConversionException
	 */
	public void construct(Node entry, Node hook) throws ConversionException
	{
		// Spans become fo:inline inside the enclosing block.
		Element inline = DocumentHelper.createElement(new QName("inline", Convertor.NS_FO));
		new SpanStyle((Element) entry, inline, styles).apply();
		((Element) hook).add(inline);
		iterate(entry, inline);
	}

}
