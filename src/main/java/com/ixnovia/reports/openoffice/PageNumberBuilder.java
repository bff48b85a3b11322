/*
 * Replaces a text:page-number field with an empty fo:page-number appended to the hook, ignoring
 * the field's own text, attributes and children.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class PageNumberBuilder extends ContentBuilder
{

	public PageNumberBuilder(ContentBuilderFactory factory, Styles styles)
	{
		super(factory, styles);
	}

	public void construct(Node entry, Node hook)
	{
		Element pageNumber =
		    DocumentHelper.createElement(new QName("page-number", Convertor.NS_FO));
		((Element) hook).add(pageNumber);
	}

}
