package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.StringObject;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A string value; it equals a plain string or a string object of the same value.
 */
public class StringObjectImpl extends AbstractObject implements StringObject {

	private final String value;

	public StringObjectImpl(String value) {
		this.value = value;
	}

	/**
	 * The kind written in the XML form.
	 */
	protected String getKind() {
		return "string";
	}

	public Element marshall(Document document, String namespaceURI) throws MarshallingException {
		Element elm = newElement(document, namespaceURI, getKind());
		// A null value writes no attribute and reads back as null.
		if (value != null)
			elm.setAttribute("value", value);
		return elm;
	}

	public boolean equals(Object obj) {
		// Compares by string, so it equals a document object of the same value and a plain String,
		// though String.equals answers false the other way.
		if (obj instanceof String || obj instanceof StringObject)
			return Objects.equals(obj.toString(), value);
		return false;
	}

	public int hashCode() {
		// The value's own hash, agreeing with equality to a plain string.
		return value == null ? 0 : value.hashCode();
	}

	public String toString() {
		return value;
	}
}
