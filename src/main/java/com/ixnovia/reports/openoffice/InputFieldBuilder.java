package com.ixnovia.reports.openoffice;

import com.ixnovia.xrt.process.Processor;
import com.ixnovia.xrt.process.XPathExpander;

import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * This is a content builder for input fields, OpenOffice specific
 * <text:text-input text:description="">. It creates a data expansion
 * with the XPath expression taken from the description attribute value
 *
 */
public class InputFieldBuilder extends ContentBuilder
{


	/**
	 * The text:description attribute is required; without it descr is null.
	 */
	public InputFieldBuilder(ContentBuilderFactory factory, Styles styles)
	{
		super(factory, styles);

	}

	/**
	 * makes things on the entry node
	 * @param entry Node
	 * @param hook Node
	 * @throws ConversionException
	 */
	public void construct(Node entry, Node hook) throws ConversionException
	{
		// create xrt data-expansion
		// N.B. use factory because the creation logic may be complicating
		// and DocumentFactory is a singleton(!)
		Element xrtInsert =
		    DocumentFactory.getInstance().createElement(Processor.XRT_EXPANSION_TAG);
		Attribute descr = ((Element) entry).attribute(new QName("description", Convertor.NS_TEXT));
		// test it
		if (factory.isProcessingInstruction(descr.getValue()))
		{
			factory.processInstruction(entry, hook, descr.getValue());
			return;
		}
		/*
		 1. Checks whether the alias translator is set
		 2. If not, takes the description attribute value
		 3. If yes, translates the description into xpath expression
		 */
		AliasTranslator at = factory.getAliasTranslator();
		String query = descr.getValue();
		if (at != null)
		{
			String translated = at.translate(descr.getValue());
			if (translated != null)
			{
				query = translated;
			}
			//if null, assumes the value is a query already
		}
		// The expansion is added even when the reference check below throws.
		xrtInsert.addAttribute(XPathExpander.XRT_SELECT_ATTR, query);
		// add data-expansion to the specified entry
		((Element) hook).add(xrtInsert);
		// test logical reference
		String xpexpr ;
		// A reference is checked against the raw description, not the translated query.
		if(at != null && at.isReference(descr.getValue())){
			xpexpr = at.translateReference(descr.getValue());
		}
		// is it a logical reference ?
		// does the translator return null ?
		else{
			// not, use the decided query itself
			xpexpr = query;
		}
		// Only a reference translation can be null here, since query always starts from the
		// non-null description.
		if(xpexpr == null){
			throw new ConversionException("Cannot get xpath expression for the "+
										  descr.getValue()+" alias");
		}
	}

}
