package com.ixnovia.reports.openoffice;

import com.ixnovia.xrt.process.Processor;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Builds the fo:root skeleton: a layout master set from the page styles, then one page sequence.
 */
public class DocumentBuilder extends ContentBuilder
{

	public DocumentBuilder(ContentBuilderFactory factory, Styles styles)
	{
		super(factory, styles);
	}

	/**
	 * @param entry Node This is expected to be a contentDoc root element
	 * @param hook Node This is expected to be an empty Document
	 * @throws ConversionException
	 */
	public void construct(final Node entry, final Node hook) throws ConversionException
	{
		// A pure hook to simplify things a bit
		Element foRoot = DocumentHelper.createElement(new QName("root", Convertor.NS_FO));
		// add root to document
		((Document) hook).add(foRoot);
		// created layout master set
		createLayoutMasterSet(entry, foRoot);
		// select flow data
		createPageSequence(entry, foRoot);
	}

	/**
	 * Creates the layout master set ans fills with page master definitions
	 *
	 * @param entry
	 * @param hook A hook to add set to
	 * @throws ConversionException
	 */
	protected void createLayoutMasterSet(Node entry, Element hook) throws ConversionException
	{
		// Every page style becomes a simple-page-master, in the order Styles returns them.
		Element lms = DocumentHelper.createElement(new QName("layout-master-set", Convertor.NS_FO));
		// add the hook to layout master set
		hook.add(lms);
		// create page masters
		List pageMasters = styles.getPageMasters();
		for (Iterator iter = pageMasters.iterator(); iter.hasNext(); )
		{
			Element pm = (Element) iter.next();
			createPageMaster(pm, lms);
		}
	}

	/**
	 * Creates the page master with all subelements
	 *
	 * @param pageMaster page style.
	 * @param layoutMasterSet LayoutMasterSet entry.
	 * @throws ConversionException
	 */
	protected void createPageMaster(Element pageMaster, Element layoutMasterSet) throws ConversionException
	{
		// simple page master element
		Element simplePageMaster =
		    layoutMasterSet.addElement(new QName("simple-page-master", Convertor.NS_FO));
		// fill ins all attributes
		String value = ((Attribute) pageMaster.selectSingleNode("@style:name")).getValue();
		// Each lookup assumes the attribute exists; a missing one raises a NullPointerException,
		// not a ConversionException.
		simplePageMaster.addAttribute("master-name", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:page-height")).getValue();
		simplePageMaster.addAttribute("page-height", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:page-width")).getValue();
		simplePageMaster.addAttribute("page-width", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:margin-top")).getValue();
		simplePageMaster.addAttribute("margin-top", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:margin-bottom")).getValue();
		simplePageMaster.addAttribute("margin-bottom", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:margin-left")).getValue();
		simplePageMaster.addAttribute("margin-left", value);
		value =
		    ((Attribute) pageMaster.selectSingleNode("style:properties/@fo:margin-right")).getValue();
		simplePageMaster.addAttribute("margin-right", value);
		// create three - region-body, region-before, region-after
		// add three subelements to simple page master
		createRegionBody(pageMaster, simplePageMaster);
		createRegionBefore(pageMaster, simplePageMaster);
		createRegionAfter(pageMaster, simplePageMaster);
	}

	/**
	 * Creates region-body element and puts into simple page master
	 *
	 * @param pageMaster page style.
	 * @param simplePageMaster simplePage master.
	 * @throws ConversionException
	 */
	protected void createRegionBody(Element pageMaster, Element simplePageMaster) throws
	    ConversionException
	{
		// The body region's one-inch margins line up with the one-inch extent of the before and
		// after regions.
		Element region = simplePageMaster.addElement(new QName("region-body", Convertor.NS_FO));
		region.addAttribute("margin-top", "1in");
		region.addAttribute("margin-bottom", "1in");
	}

	/**
	 * Creates region-before element and puts into simple page master
	 *
	 * @param pageMaster page style.
	 * @param simplePageMaster simplePage master.
	 * @throws ConversionException
	 */
	protected void createRegionBefore(Element pageMaster, Element simplePageMaster) throws
	    ConversionException
	{
		Element region = simplePageMaster.addElement(new QName("region-before", Convertor.NS_FO));
		region.addAttribute("extent", "1in");
	}

	/**
	 * Creates region-after element and puts into simple page master
	 *
	 * @param pageMaster page style.
	 * @param simplePageMaster simplePage master.
	 */
	protected void createRegionAfter(Element pageMaster, Element simplePageMaster) throws
	    ConversionException
	{
		Element region = simplePageMaster.addElement(new QName("region-after", Convertor.NS_FO));
		region.addAttribute("extent", "1in");
	}

	/**
	 * Creates page sequence from the specified definition
	 *
	 * @param entry Node
	 * @param hook Element
	 * @throws ConversionException
	 */
	protected void createPageSequence(Node entry, Element hook) throws ConversionException
	{
		Element pageSequence = hook.addElement(new QName("page-sequence", Convertor.NS_FO));
		// current style master name
		String value = styles.getPageMasterName(1);
		pageSequence.addAttribute("master-reference", value);
		pageSequence.addAttribute("initial-page-number", "1");
		// creates header and footer
		createStaticContent(entry, pageSequence);
		// create data root entry to select
		createFlow((Element) entry, pageSequence);
	}

	protected void createStaticContent(Node entry, Element pageSequence) throws
	    ConversionException
	{
		// get page styles
		Element header = styles.getMasterPageHeader(1);
		Element footer = styles.getMasterPageFooter(1);
		if ((header == null) && (footer == null))
		{
			return;
		}
		// Header and footer resolve styles from styles.xml; content styles are switched back on
		// afterwards, which is skipped if createContent throws.
		styles.useContentStyles(false);
		// create sxl:static-context
		Element stat = null;
		if (header != null)
		{
			// exists
			stat = pageSequence.addElement(new QName("static-content", Convertor.NS_FO));
			stat.addAttribute("flow-name", "xsl-region-before");
			// construct content (recursively)
			createContent(header, stat);
		}
		if (footer != null)
		{
			// exists
			stat = pageSequence.addElement(new QName("static-content", Convertor.NS_FO));
			stat.addAttribute("flow-name", "xsl-region-after");
			// construct content (recursively)
			createContent(footer, stat);
		}
		styles.useContentStyles(true);
	}

	protected void createFlow(Element doc, Element pageSequence) throws ConversionException
	{
		// An absolute XPath from the document root, so doc must belong to the content document.
		Element body =
		    (Element) doc.selectSingleNode("/office:document-content/office:body");
		Element flow = pageSequence.addElement(new QName("flow", Convertor.NS_FO));
		flow.addAttribute("flow-name", "xsl-region-body");
		flow.addAttribute(Processor.XRT_REPEATABLE_ATTR, String.valueOf(factory.isRepeatable(flow)));
		flow.addAttribute(Processor.XRT_INVOLVE_ATTR, String.valueOf(factory.isInvolved(flow)));
		// construct content
		createContent(body, flow);
	}

	/**
	 * Creates the content from the specified element
	 *
	 * @param entry Node
	 * @param flowRegion Element
	 */
	protected void createContent(Element entry, Element flowRegion) throws ConversionException
	{
		iterate(entry, flowRegion);
	}

}
