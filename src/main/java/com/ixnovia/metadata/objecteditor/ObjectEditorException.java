package com.ixnovia.metadata.objecteditor;

/**
 * Failure of an object editor or of the modifier it edits through.
 */
public class ObjectEditorException extends Exception {

	/**
	 * Only a message is kept; this exception has no constructor taking a cause.
	 */
	public ObjectEditorException(String message) {
		super(message);
	}
}
