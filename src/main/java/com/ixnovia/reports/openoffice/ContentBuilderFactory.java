/*
 * Chooses the builder for each node of the OpenOffice content tree by its qualified element name,
 * giving text nodes a TextBuilder and other nodes null, which ContentBuilder.iterate takes as a
 * cue to descend into the children. It also carries the alias translator and repeatable-flow flag,
 * sets the XRT repeatable and involve flags for fo:table-row and fo:flow, and turns the page-break
 * marker into a page-breaking block.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class ContentBuilderFactory
{

	//markers filter
    public static final String PI_PAGE_BREAK = "#page-break";

	/**
	 * May be null; InputFieldBuilder then uses the field description as the query unchanged.
	 */
	private final AliasTranslator aliasTranslator;


	private final boolean repeatableFlow;

	public ContentBuilderFactory(boolean repeatableFlow, AliasTranslator aliasTranslator)
	{
		this.repeatableFlow = repeatableFlow;
		this.aliasTranslator = aliasTranslator;
	}

	public AliasTranslator getAliasTranslator()
	{
		return aliasTranslator;
	}

	public DocumentBuilder createDocumentBuilder(final Styles styles)
	{
		return new DocumentBuilder(this, styles);
	}

	public ContentBuilder createBuilder(Node target, final Styles styles)
	{
		short type = target.getNodeType();
		ContentBuilder builder = null;
		switch (type)
		{
			case Node.ELEMENT_NODE:
			{
				Element e = (Element) target;
				// Matching is on the prefixed name as written, so the same element under another
				// prefix gets no builder.
				if ("text:p".equals(e.getQName().getQualifiedName()))
				{
					builder = new ParagraphBuilder(this, styles);
				}
				else if ("text:span".equals(e.getQName().getQualifiedName()))
				{
					builder = new SpanBuilder(this, styles);
				}
				else if ("text:tab-stop".equals(e.getQName().getQualifiedName()))
				{
					builder = new TabStopBuilder(this, styles);
				}
				else if ("text:page-number".equals(e.getQName().getQualifiedName()))
				{
					builder = new PageNumberBuilder(this, styles);
				}
				else if ("table:table".equals(e.getQName().getQualifiedName()))
				{
					builder = new TableBuilder(this, styles);

				}
				else if ("table:sub-table".equals(e.getQName().getQualifiedName()))
				{
					builder = new TableBuilder(this, styles);

				}
				else if ("table:table-row".equals(e.getQName().getQualifiedName()))
				{
					builder = new TableRowBuilder(this, styles);
				}
				else if ("table:table-cell".equals(e.getQName().getQualifiedName()))
				{
					builder = new TableCellBuilder(this, styles);
				}
				else if ("table:table-column".equals(e.getQName().getQualifiedName()))
				{
					builder = new TableColumnBuilder(this, styles);
				}
				else if ("text:text-input".equals(e.getQName().getQualifiedName()))
				{
					builder = new InputFieldBuilder(this, styles);
				}
				else if ("draw:image".equals(e.getQName().getQualifiedName()))
				{
					builder = new ImageBuilder(this, styles);
				}

				// Any other element leaves builder null, and iterate recurses into its children so
				// their content is still converted.
				break;
			}
			case Node.TEXT_NODE:
			{
				builder = new TextBuilder(this, styles);
				break;
			}
		}
		return builder;

	}




	/**
	 * fo:table-row is always repeatable and fo:flow follows the constructor flag; createFlow
	 * passes a fresh fo:flow, so its attribute equals repeatableFlow.
	 */
	public boolean isRepeatable(Element e)
	{
		if ("fo:table-row".equals(e.getQName().getQualifiedName()))
		{
			return true;
		}
		if ("fo:flow".equals(e.getQName().getQualifiedName()))
		{
			return repeatableFlow;
		}
		return false;
	}

	public boolean isInvolved(Element e)
	{
		if ("fo:table-row".equals(e.getQName().getQualifiedName()))
		{
			return true;
		}
		if ("fo:flow".equals(e.getQName().getQualifiedName()))
		{
			return false;
		}
		return false;
	}

	/**
	 * Only the exact string "#page-break" counts; any other description is treated as a data alias
	 * or query.
	 */
	public boolean isProcessingInstruction(String pi)
	{
		if (PI_PAGE_BREAK.equals(pi))
		{
			return true;
		}

		return false;
	}

	public void processInstruction(Node entry, Node hook, String pi)
	{
		if (PI_PAGE_BREAK.equals(pi))
		{
			createPageBreak((Element) hook);
		}
	}
    
    private void createPageBreak(Element hook)
	{
    	// The hook is where the input field stood, so this empty block with break-after=page takes
    	// the place of a data expansion.
    	Element pbe = hook.addElement(new QName("block", Convertor.NS_FO)) ;
    	pbe.addAttribute("break-after", "page");
	}
    
    
}
