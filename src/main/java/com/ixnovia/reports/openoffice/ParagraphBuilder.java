package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class ParagraphBuilder extends ContentBuilder
{

	public ParagraphBuilder(ContentBuilderFactory factory, Styles styles)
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
		// create xrt paragraph
		Element para = DocumentHelper.createElement(new QName("block", Convertor.NS_FO));
		// test for empty paragraph
		if (((Element) entry).nodeCount() == 0)
		{
			// An empty paragraph gets only spacing, so blank lines still take up vertical space.
			new EmptyParagraphStyle((Element) entry, para, styles).apply();
		}
		else{
			// handler must apply the rules
			new ParagraphStyle((Element) entry, para, styles).apply();
		}
		((Element) hook).add(para);
		// Children go in after para is attached, so nested builders write into the live tree.
		iterate(entry, para);
	}
}
