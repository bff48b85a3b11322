package com.ixnovia.marshalling;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object with an XML form: an <code>object</code> element carrying its kind, its value, the
 * elements of its children and, when annotated, a <code>metadata</code> element.
 */
public interface Marshalled {

	/**
	 * Creates the element in the given document without appending it; the elements are put in the
	 * given namespace, in none when it is null.
	 */
	public Element marshall(Document document, String namespaceURI) throws MarshallingException;
}
