package com.ixnovia.reports.openoffice;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class ImageBuilder extends ContentBuilder
{

	/**
	 *
	 * @param factory ContentBuilderFactory
	 * @param styles Styles
	 */
	public ImageBuilder(ContentBuilderFactory factory, Styles styles)
	{
		super(factory, styles);

	}

	/**
	 * Copies image from text document into xrt document
	 * @param entry Node an element "draw:image"
	 * @param hook Node the element to add the graphic to
	 * @throws ConversionException
	 */
	public void construct(Node entry, Node hook) throws ConversionException
	{
		// create xrt external graphic
		Element xrtExternalGraphic =
		    DocumentHelper.createElement(new QName("external-graphic", Convertor.NS_FO));
		// add base to doc
		((Element) hook).add(xrtExternalGraphic);
		// attach attributes
		Attribute href = ((Element) entry).attribute(new QName("href", Convertor.NS_XLINK));
		String src = href.getValue();
		//check for prefix; a linked (not embedded) image keeps its own path
		String prefix = System.getProperty(Convertor.SERVER_URL_PREFIX_KEY, Convertor.PICTURES_FOLDER);
		if (src.startsWith("#" + Convertor.PICTURES_FOLDER + "/"))
		{
			// cut first part (starting with #)
			src = src.substring(("#" + Convertor.PICTURES_FOLDER + "/").length());
			// make sure the prefix ends with a slash
			if (prefix.charAt(prefix.length() - 1) != '/')
			{
				// Example: prefix "img" and "x.png" give "img/x.png".
				prefix += '/';
			}
			src = prefix + src;
		}
		xrtExternalGraphic.addAttribute(new QName("src"), src);
		// svg height and width must both be present, or getValue throws on null.
		Attribute height = ((Element) entry).attribute(new QName("height", Convertor.NS_SVG));
		String h = height.getValue();
		xrtExternalGraphic.addAttribute(new QName("height"), h);
		Attribute width = ((Element) entry).attribute(new QName("width", Convertor.NS_SVG));
		String w = width.getValue();
		xrtExternalGraphic.addAttribute(new QName("width"), w);
	}

}
