package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Always writes every listed property; missing ones fall back to getDefaultProperty, which is
 * empty here.
 */
public class ParagraphStyle extends Style
{

	public ParagraphStyle(Element source, Element target, Styles styles)
	{
		super(source, target, styles);
	}

	/**
	 * supported font-related properties
	 */
	public void setProperties()
	{
		addProperty(new QName("font-size", Convertor.NS_FO));
		addProperty(new QName("font-style", Convertor.NS_FO));
		addProperty(new QName("color", Convertor.NS_FO));
		addProperty(new QName("language", Convertor.NS_FO));
		addProperty(new QName("country", Convertor.NS_FO));
		addProperty(new QName("font-weight", Convertor.NS_FO));
		addProperty(new QName("text-align", Convertor.NS_FO));
		addFontProperty(new QName("font-family", Convertor.NS_FO));
	}

	/**
	 * returns an empty string
	 *
	 * @param propertyAttr QName
	 * @return String
	 */
	protected String getDefaultProperty(QName propertyAttr)
	{
		// Empty string is returned for every property.
		return "";
	}

	/**
	 * The name of the current style attribute
	 *
	 * @return String
	 */
	protected String getStyleAttribute()
	{
		// Paragraphs and spans both take their style name from text:style-name.
		return "text:style-name";
	}

}
