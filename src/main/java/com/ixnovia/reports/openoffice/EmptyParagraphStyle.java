/*
 * Styles a paragraph that has no child nodes so it still takes vertical space, setting
 * space-after.optimum to its font size instead of copying font properties.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class EmptyParagraphStyle extends ParagraphStyle
{


	public EmptyParagraphStyle(Element source, Element target, Styles styles)
	{
		super(source, target, styles);
	}

	/**
	 * supports only the empty paragraph spacing
	 */
	public void setProperties()
	{
		addEmptyParagraphProperty();
	}

	/**
	 * puts properties of empty paragraphs
	 */
	protected void addEmptyParagraphProperty()
	{
		QName fontSize = new QName("font-size", Convertor.NS_FO);
		// Falls back from the style's own font-size to the default paragraph style, then to 12pt.
		String value = styles.getProperty(styleName, fontSize);
		if (value == null)
		{
			value = styles.getDefaultProperty("paragraph", fontSize);
			if (value == null)
			{
				value = "12pt";
			}
		}
		properties.put(new QName("space-after.optimum", Convertor.NS_FO), value);
	}

}
