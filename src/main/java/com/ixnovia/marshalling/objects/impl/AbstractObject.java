package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.Visitable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the data objects: writes the common part of their <code>object</code> element.
 */
abstract class AbstractObject implements Marshalled, Visitable {

	public Object[] getChildren() {
		// Leaves have no children; subclasses with contents override this, and newElement writes
		// whatever it returns.
		return new Object[0];
	}

	/**
	 * An <code>object</code> element of the kind holding the elements of the children.
	 */
	protected Element newElement(Document document, String namespaceURI, String kind)
			throws MarshallingException {
		Element elm = document.createElementNS(namespaceURI, "object");
		elm.setAttribute("kind", kind);
		Object[] children = getChildren();
		for (int i = 0; i < children.length; i++)
			elm.appendChild(((Marshalled) children[i]).marshall(document, namespaceURI));
		return elm;
	}

	/**
	 * Fails unless every object can be marshalled, so a tree always has an XML form.
	 */
	static void checkMarshalled(Object[] objects) throws MarshallingException {
		for (int i = 0; i < objects.length; i++) {
			// A null fails too, as null is no instance.
			if (!(objects[i] instanceof Marshalled))
				throw new MarshallingException("not a marshalled object: " + objects[i]);
		}
	}
}
