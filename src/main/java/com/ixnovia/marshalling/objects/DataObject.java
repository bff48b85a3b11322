package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;

/**
 * An ordered list of objects, each found by the location URI in its metadata.
 */
public interface DataObject extends Marshalled, Visitable {

	/**
	 * The first child annotated with this location URI, or null.
	 */
	public Object getObject(String locationUri);

	/**
	 * Replaces the child at the index.
	 */
	public void setObject(int index, Object object) throws MarshallingException;
}
