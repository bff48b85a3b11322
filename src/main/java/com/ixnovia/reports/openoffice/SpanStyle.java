package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class SpanStyle extends Style
{

	public SpanStyle(Element source, Element target, Styles styles)
	{
		super(source, target, styles);
	}

	/**
	 * supported font-related properties
	 */
	public void setProperties()
	{
		// Sets only properties found on the span style, so others inherit from the paragraph.
		addPropertyIfExist(new QName("font-size", Convertor.NS_FO));
		addPropertyIfExist(new QName("font-style", Convertor.NS_FO));
		addPropertyIfExist(new QName("color", Convertor.NS_FO));
		addPropertyIfExist(new QName("language", Convertor.NS_FO));
		addPropertyIfExist(new QName("country", Convertor.NS_FO));
		addPropertyIfExist(new QName("font-weight", Convertor.NS_FO));
		addFontPropertyIfExist(new QName("font-family", Convertor.NS_FO));
	}

	/**
	 * should not be used
	 * @param propertyAttr QName
	 * @return String
	 */
	protected String getDefaultProperty(QName propertyAttr)
	{
		// The IfExist calls do not fall back to a default.
		return "";
	}

	/**
	 * The name of the current style attribute
	 *
	 * @return String
	 */
	protected String getStyleAttribute()
	{
		return "text:style-name";
	}

}
