package com.ixnovia.xrt.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XPath library kept as XML: &lt;library&gt;&lt;entry key='alias'&gt;expression&lt;/entry&gt;&lt;/library&gt;.
 */
public class XMLXPathLibrary implements XPathLibrary {
	/**
	 * Insertion-ordered, so store writes entries in read and put order; a replaced alias keeps its
	 * place.
	 */
	private final Map entries = new LinkedHashMap();

	/**
	 * Creates an empty library.
	 */
	public XMLXPathLibrary() {
	}

	/**
	 * Reads a library; the stream is closed.
	 */
	public XMLXPathLibrary(InputStream in) throws IOException {
		try {
			Document doc = new SAXReader().read(in);
			for (Iterator i = doc.getRootElement().elementIterator("entry"); i.hasNext();) {
				Element entry = (Element) i.next();
				// Whitespace around an expression is dropped. A repeated key keeps its last
				// expression, and an entry without a key is stored under null.
				entries.put(entry.attributeValue("key"), entry.getText().trim());
			}
		} catch (DocumentException e) {
			throw new IOException("Cannot read the XPath library", e);
		} finally {
			in.close();
		}
	}

	/**
	 * Adds an alias or replaces its expression.
	 */
	public void putEntry(String alias, String expression) {
		entries.put(alias, expression);
	}

	/**
	 * Writes the library; the stream is closed.
	 */
	public void store(OutputStream out) throws IOException {
		Element library = DocumentHelper.createElement("library");
		for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			library.addElement("entry").addAttribute("key", (String) e.getKey()).setText((String) e.getValue());
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		// expressions are written as they are
		format.setTrimText(false);
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(DocumentHelper.createDocument(library));
		// Closing the writer also closes out.
		writer.close();
	}

	public String getExpression(String alias) {
		// Null for an unknown alias.
		return (String) entries.get(alias);
	}
}
