/*
 * Factory methods that return the concrete data objects behind their interfaces, and a writer that
 * turns any Marshalled object into a whole XML document on a stream. marshallToStream builds an
 * empty DOM document, lets the object create its root element in it with no namespace, and
 * serializes the document through a transformer made without a stylesheet, using the requested
 * encoding. UnmarshallingHandler reads that form back, rebuilding the objects through these same
 * factories.
 */
package com.ixnovia.marshalling;

import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.marshalling.objects.impl.ArrayObjectImpl;
import com.ixnovia.marshalling.objects.impl.DataObjectImpl;
import com.ixnovia.marshalling.objects.impl.DocumentObjectImpl;
import com.ixnovia.marshalling.objects.impl.StringObjectImpl;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Makes data objects and writes their XML form.
 */
public class MarshallingUtils {

	public static StringObject newStringObject(String value) {
		return new StringObjectImpl(value);
	}

	/**
	 * The constructor rejects fewer than one dimension and any element that is not of the element
	 * type or not Marshalled, so a bad array fails here with MarshallingException.
	 */
	public static ArrayObject newArrayObject(Class type, int dimensions, Object[] elements) throws MarshallingException {
		return new ArrayObjectImpl(type, dimensions, elements);
	}

	/**
	 * A document path, empty until set.
	 */
	public static Object newDocumentObject() {
		return new DocumentObjectImpl("");
	}

	public static Object newDocumentObject(String path) {
		return new DocumentObjectImpl(path);
	}

	public static DataObject newDataObject(Object[] objects) throws MarshallingException {
		return new DataObjectImpl(objects);
	}

	/**
	 * Writes the object's XML form as a document in the encoding; the stream is left open.
	 */
	public static void marshallToStream(Object obj, OutputStream os, String encoding) throws MarshallingException {
		// Checked before any DOM work, so a wrong object fails with MarshallingException rather
		// than a ClassCastException at the cast below.
		if (!(obj instanceof Marshalled))
			throw new MarshallingException("not a marshalled object: " + obj);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// marshall only creates the element; appending it as the document's single child makes
			// it the root that the transformer writes.
			doc.appendChild(((Marshalled) obj).marshall(doc, null));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// A transformer without a stylesheet copies the DOM as it is; the encoding property
			// sets both the XML declaration and the encoding of the bytes written.
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.transform(new DOMSource(doc), new StreamResult(os));
		} catch (ParserConfigurationException e) {
			// Parser and transformer failures are both wrapped with their cause kept, so callers
			// handle one exception type.
			throw new MarshallingException(e);
		} catch (TransformerException e) {
			throw new MarshallingException(e);
		}
	}
}
