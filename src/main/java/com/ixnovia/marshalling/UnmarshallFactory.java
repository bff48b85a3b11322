package com.ixnovia.marshalling;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads objects back from their XML form.
 */
public class UnmarshallFactory {

	public static UnmarshallFactory newInstance() {
		return new UnmarshallFactory();
	}

	/**
	 * A handler for the SAX events of one <code>object</code> element, its own included.
	 */
	public UnmarshallingHandler newHandler() {
		return new UnmarshallingHandler();
	}

	/**
	 * Reads a document whose root is an <code>object</code> element.
	 */
	public Object unmarshall(InputStream is, String encoding) throws MarshallingException, IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness fills localName, which the handler prefers to qName, so a
			// prefixed object element is still recognised.
			factory.setNamespaceAware(true);
			InputSource source = new InputSource(is);
			// Should match the encoding given to marshallToStream.
			source.setEncoding(encoding);
			UnmarshallingHandler handler = newHandler();
			factory.newSAXParser().parse(source, handler);
			return handler.getObject();
		} catch (ParserConfigurationException e) {
			throw new MarshallingException(e);
		} catch (SAXException e) {
			// Unwraps the exception the handler wrapped, so the caller sees the reflection or
			// marshalling failure itself.
			throw new MarshallingException(e.getException() != null ? e.getException() : e);
		}
	}
}
