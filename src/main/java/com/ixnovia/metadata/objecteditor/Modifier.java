package com.ixnovia.metadata.objecteditor;

/**
 * Takes an editor's changes to an object and applies them on submit.
 */
public interface Modifier {

	/**
	 * Records the new value; null removes the object.
	 */
	public void onChange(Object object) throws ObjectEditorException;

	/**
	 * Applies the recorded change.
	 */
	public void onSubmit() throws ObjectEditorException;

	/**
	 * The root object the edited one belongs to, as changed by the submits so far.
	 */
	public Object getObject() throws ObjectEditorException;
}
