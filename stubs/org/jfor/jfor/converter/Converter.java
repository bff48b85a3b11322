package org.jfor.jfor.converter;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for jfor's XSL-FO to RTF converter, not the real thing: writes the FO's blocks and table
 * cells as RTF paragraphs and its inlines as text, bold or italic as their font-weight and font-style say;
 * all other formatting is dropped.
 */
public class Converter extends DefaultHandler
{
	private static final String FO="http://www.w3.org/1999/XSL/Format";

	private final Writer out;
	/** text of the paragraph being read, whitespace not yet collapsed */
	private final StringBuilder text=new StringBuilder();
	private boolean hasText;

	/**
	 * Reads the FO from input and writes it as RTF to output, which is flushed, not closed.
	 * @param options from {@link #createConverterOption()}
	 */
	public Converter(InputSource input, Writer output, Properties options)
		throws IOException, SAXException, ParserConfigurationException
	{
		out=output;
		out.write("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 " + options.getProperty("font") + ";}}\\fs"
			+ options.getProperty("font-size") + "\n");
		SAXParserFactory factory=SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(input, this);
		out.write("}\n");
		out.flush();
	}

	/** The default options: font name and size in half points. */
	public static Properties createConverterOption()
	{
		Properties options=new Properties();
		options.setProperty("font", "Times New Roman");
		options.setProperty("font-size", "24");
		return options;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if(!FO.equals(uri))
			return;
		if(localName.equals("block") || localName.equals("table-cell"))
			endParagraph();
		else if(localName.equals("inline"))
		{
			text.append('{');
			if("bold".equals(atts.getValue("font-weight")))
				text.append("\\b ");
			if("italic".equals(atts.getValue("font-style")))
				text.append("\\i ");
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(!FO.equals(uri))
			return;
		if(localName.equals("block") || localName.equals("table-cell"))
			endParagraph();
		else if(localName.equals("inline"))
			text.append('}');
	}

	public void characters(char[] ch, int start, int length)
	{
		for(int i=start; i<start+length; i++)
		{
			char c=ch[i];
			hasText|=!Character.isWhitespace(c);
			if(Character.isWhitespace(c))
				text.append(' ');
			else if(c=='\\' || c=='{' || c=='}')
				text.append('\\').append(c);
			else if(c>127)
				text.append("\\u").append((int)(short)c).append('?');
			else
				text.append(c);
		}
	}

	/** Writes the text gathered since the last paragraph mark as a paragraph, if it has any. */
	private void endParagraph() throws SAXException
	{
		String par=text.toString().replaceAll(" +", " ").trim();
		text.setLength(0);
		if(!hasText)
			return;
		hasText=false;
		try
		{
			out.write(par);
			out.write("\\par\n");
		}
		catch(IOException e)
		{
			throw new SAXException(e);
		}
	}
}
