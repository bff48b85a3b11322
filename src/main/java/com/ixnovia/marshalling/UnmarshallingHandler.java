/*
 * Rebuilds an object tree from SAX events using a stack of open object elements. Each start tag
 * pushes a frame with the element's attributes. Each end tag pops it, builds the object through
 * MarshallingUtils, wraps it in its annotation if one was read, and adds it to the parent frame's
 * children; when the stack is left empty, the object becomes the result. A metadata element
 * becomes an instance of its named class, made by reflection, and its field elements are then set
 * on that instance. When the metadata element ends, the instance becomes the annotation of the
 * innermost open frame.
 */
package com.ixnovia.marshalling;

import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.beanutils.ConvertUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an object from the SAX events of its <code>object</code> element, starting with that
 * element's own start; it is done at the element's end. Text is ignored, as values are
 * attributes.
 */
public class UnmarshallingHandler extends DefaultHandler {

	/**
	 * One open <code>object</code> element.
	 */
	private static class Frame {
		String kind;
		String value;
		String type;
		String dimensions;
		/**
		 * Set when this frame's metadata element ends; while it stays null the built object is not
		 * wrapped.
		 */
		Object annotation;
		/**
		 * Objects of nested object elements, added as each one ends, so they stay in document
		 * order.
		 */
		List children = new ArrayList();
	}

	/**
	 * The innermost open object element is on top; the stack is empty before the root starts and
	 * again after it ends.
	 */
	private final Stack frames = new Stack();
	/**
	 * Non-null only between a metadata start tag and its end tag, which is what lets field
	 * elements through.
	 */
	private Object metadata;
	private Object object;
	private boolean done;

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// With a namespace-aware parser the local name is set; otherwise it may be empty, and the
		// qualified name is used.
		String name = localName == null || localName.equals("") ? qName : localName;
		try {
			if (name.equals("object")) {
				Frame frame = new Frame();
				frame.kind = atts.getValue("kind");
				frame.value = atts.getValue("value");
				frame.type = atts.getValue("type");
				frame.dimensions = atts.getValue("dimensions");
				frames.push(frame);
			} else if (name.equals("metadata") && !frames.isEmpty()) {
				// Metadata is only accepted inside an open object, since its end tag attaches it
				// to the frame on top of the stack.
				metadata = newMetadata(Class.forName(atts.getValue("class")));
			} else if (name.equals("field") && metadata != null) {
				setField(metadata, atts.getValue("name"), atts.getValue("value"));
			} else {
				throw new SAXException("unexpected element " + qName);
			}
		} catch (SAXException e) {
			// SAXExceptions pass unchanged; any other failure, such as an unknown class or a bad
			// field value, is wrapped so the parser reports it.
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName == null || localName.equals("") ? qName : localName;
		try {
			if (name.equals("metadata")) {
				((Frame) frames.peek()).annotation = metadata;
				metadata = null;
			} else if (name.equals("object")) {
				Frame frame = (Frame) frames.pop();
				Object obj = newObject(frame);
				if (frame.annotation != null)
					obj = AnnotatedObjectFactory.annotate(obj, frame.annotation);
				// An empty stack after the pop means the root object has just ended.
				if (frames.isEmpty()) {
					object = obj;
					done = true;
				} else {
					((Frame) frames.peek()).children.add(obj);
				}
			}
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	private static Object newObject(Frame frame) throws Exception {
		Object[] children = frame.children.toArray();
		// The kind attribute chooses the factory; for example, kind "array" with type
		// "java.lang.String" and dimensions "2" gives an array whose children must be arrays.
		if ("data".equals(frame.kind))
			return MarshallingUtils.newDataObject(children);
		if ("array".equals(frame.kind))
			return MarshallingUtils.newArrayObject(Class.forName(frame.type), Integer.parseInt(frame.dimensions), children);
		if ("string".equals(frame.kind))
			return MarshallingUtils.newStringObject(frame.value);
		if ("document".equals(frame.kind))
			return MarshallingUtils.newDocumentObject(frame.value);
		throw new SAXException("unknown kind of object: " + frame.kind);
	}

	/**
	 * Made through its constructor of fewest parameters, given nulls, zeros and false; the fields
	 * are set afterwards.
	 */
	private static Object newMetadata(Class clazz) throws Exception {
		Constructor[] constructors = clazz.getDeclaredConstructors();
		// Keeps the first constructor found with the fewest parameters; on a tie the earlier one
		// in getDeclaredConstructors order wins.
		Constructor constructor = constructors[0];
		for (int i = 1; i < constructors.length; i++) {
			if (constructors[i].getParameterTypes().length < constructor.getParameterTypes().length)
				constructor = constructors[i];
		}
		Class[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			args[i] = Array.get(Array.newInstance(types[i], 1), 0);
		// Needed so private constructors can be called.
		constructor.setAccessible(true);
		return constructor.newInstance(args);
	}

	private static void setField(Object obj, String name, String value) throws Exception {
		// Walks up from the runtime class so that private fields declared in superclasses are
		// found too; the search gives up after the class whose superclass is Object.
		for (Class c = obj.getClass(); ; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				// ConvertUtils turns the attribute text into the field's type; for example, "42"
				// becomes an Integer for an int field. A missing value attribute sets null.
				field.set(obj, value == null ? null : ConvertUtils.convert(value, field.getType()));
				return;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == Object.class)
					throw e;
			}
		}
	}

	/**
	 * Becomes true once the root object's end tag has been read.
	 */
	public boolean isDone() {
		return done;
	}

	public Object getObject() {
		return object;
	}
}
