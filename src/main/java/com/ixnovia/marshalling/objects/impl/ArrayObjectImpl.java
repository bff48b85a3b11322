/*
 * An immutable array whose element type follows from its number of dimensions. Both constructors
 * check each new element against that type and copy the elements into a fresh array of it, so
 * later changes to the caller's array do not reach this object. getElements and getChildren hand
 * out clones. The XML form records the type name and the dimensions so that UnmarshallingHandler
 * can rebuild the array, with nested arrays written as child elements.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.RScriptException;

import java.lang.reflect.Array;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An array of the given type and number of dimensions: the elements of a one-dimensional array
 * are of the type, those of a deeper one are arrays of one dimension less.
 */
public class ArrayObjectImpl extends AbstractObject implements ArrayObject {

	private final Class type;
	private final int dimensions;
	private final Object[] elements;

	public ArrayObjectImpl(Class type, int dimensions, Object[] elements) throws MarshallingException {
		if (dimensions < 1)
			throw new MarshallingException("an array has at least one dimension");
		this.type = type;
		this.dimensions = dimensions;
		// With type String, one dimension gives a String array and two dimensions give an
		// ArrayObject array.
		this.elements = (Object[]) Array.newInstance(getElementType(), elements.length);
		for (int i = 0; i < elements.length; i++) {
			if (!getElementType().isInstance(elements[i]))
				throw new MarshallingException("not a " + getElementType().getName() + ": " + elements[i]);
			this.elements[i] = elements[i];
		}
		// After the type checks, every element must also be Marshalled, so the array always has an
		// XML form.
		checkMarshalled(elements);
	}

	/**
	 * A copy of the source array with the new element added at its end.
	 */
	public ArrayObjectImpl(ArrayObject source, Object newElement) throws RScriptException {
		// The source may be an annotated proxy; the copy is built from its target and carries no
		// annotation.
		ArrayObjectImpl src = (ArrayObjectImpl) AnnotationHandler.unwrap(source);
		this.type = src.type;
		this.dimensions = src.dimensions;
		if (!getElementType().isInstance(newElement) || !(newElement instanceof Marshalled))
			throw new RScriptException("not a " + getElementType().getName() + ": " + newElement);
		this.elements = (Object[]) Array.newInstance(getElementType(), src.elements.length + 1);
		// The copied elements were checked when the source was built, so only the new element is
		// tested; it goes at the index equal to the source's length.
		System.arraycopy(src.elements, 0, elements, 0, src.elements.length);
		elements[src.elements.length] = newElement;
	}

	private Class getElementType() {
		// Any array deeper than one dimension holds ArrayObjects, whatever its base type.
		return dimensions == 1 ? type : ArrayObject.class;
	}

	public Object[] getElements() {
		// A shallow copy: callers cannot change the stored elements or their order, but they share
		// the element objects.
		return elements.clone();
	}

	public Object getElement(int index) throws RScriptException {
		// An out-of-range index raises RScriptException instead of ArrayIndexOutOfBoundsException.
		if (index < 0 || index >= elements.length)
			throw new RScriptException("no element at index " + index);
		return elements[index];
	}

	public Object[] getChildren() {
		return getElements();
	}

	public Element marshall(Document document, String namespaceURI) throws MarshallingException {
		Element elm = newElement(document, namespaceURI, "array");
		elm.setAttribute("type", type.getName());
		elm.setAttribute("dimensions", String.valueOf(dimensions));
		return elm;
	}
}
