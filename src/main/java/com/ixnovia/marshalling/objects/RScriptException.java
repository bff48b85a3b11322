package com.ixnovia.marshalling.objects;

/**
 * Failure of an operation on a data object, such as an element index out of range.
 */
public class RScriptException extends Exception {

	/**
	 * Used for a bad index or an element of the wrong type.
	 */
	public RScriptException(String message) {
		super(message);
	}
}
