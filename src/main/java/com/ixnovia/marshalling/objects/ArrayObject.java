package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.Marshalled;

/**
 * An array of objects of one type.
 */
public interface ArrayObject extends Marshalled, Visitable {

	public Object[] getElements();

	/**
	 * Throws RScriptException for an index outside zero to length minus one.
	 */
	public Object getElement(int index) throws RScriptException;
}
