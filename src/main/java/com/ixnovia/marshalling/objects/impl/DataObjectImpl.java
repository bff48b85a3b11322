/*
 * A mutable ordered list of marshalled children that can be looked up by the location URI in their
 * DefaultMetadata or replaced by index. Each object is checked to be Marshalled when it comes in,
 * so marshall, which writes a data element holding each child's element, never meets a child
 * without an XML form.
 */
package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An ordered list of marshalled objects.
 */
public class DataObjectImpl extends AbstractObject implements DataObject {

	private final List objects;

	public DataObjectImpl(Object[] objects) throws MarshallingException {
		checkMarshalled(objects);
		// Copied into its own list, so setObject changes this object and not the caller's array.
		this.objects = new ArrayList(Arrays.asList(objects));
	}

	public Object[] getChildren() {
		return objects.toArray();
	}

	public Object getObject(String locationUri) {
		for (int i = 0; i < objects.size(); i++) {
			Object obj = objects.get(i);
			// Only annotated children whose annotation is a DefaultMetadata with an equal location
			// URI match; the first one in order wins.
			if (obj instanceof Annotated) {
				Object annotation = ((Annotated) obj).getAnnotation();
				if (annotation instanceof DefaultMetadata
						&& locationUri.equals(((DefaultMetadata) annotation).getLocationUri()))
					return obj;
			}
		}
		return null;
	}

	public void setObject(int index, Object object) throws MarshallingException {
		// The range check keeps replacement within the existing positions; setObject never grows
		// the list.
		if (index < 0 || index >= objects.size())
			throw new MarshallingException("no object at index " + index);
		checkMarshalled(new Object[] { object });
		objects.set(index, object);
	}

	public Element marshall(Document document, String namespaceURI) throws MarshallingException {
		return newElement(document, namespaceURI, "data");
	}
}
