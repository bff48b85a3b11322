package com.ixnovia.metadata.objecteditor;

import javax.swing.JPanel;

/**
 * An editor panel for one object, whose changes go through the modifier.
 */
public abstract class AbstractObjectEditor {

	/**
	 * Its value must be INSTANT or POSTPONED.
	 */
	public static final String EDITING_MODE_PROPERTY = "com.ixnovia.metadata.objecteditor.editingmode";
	public static final String INSTANT = "http://www.ixnovia.com/metadata/objecteditor/editingmode/instant";
	public static final String POSTPONED = "http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed";

	protected Object object;
	protected Modifier modifier;

	public AbstractObjectEditor(Object object, Modifier modifier) {
		this.object = object;
		this.modifier = modifier;
	}

	/**
	 * The host's editing mode, the system property named by EDITING_MODE_PROPERTY: INSTANT
	 * submits each change at once, POSTPONED when the editor closes. INSTANT when unset.
	 */
	public String getEditingMode() throws ObjectEditorException {
		// Read on every call, so a change to the property applies to the next call.
		String mode = System.getProperty(EDITING_MODE_PROPERTY, INSTANT);
		// Any other value fails rather than falling back to INSTANT.
		if (!mode.equals(INSTANT) && !mode.equals(POSTPONED))
			throw new ObjectEditorException("unknown editing mode " + mode);
		return mode;
	}

	public abstract JPanel getPanel() throws ObjectEditorException;

	/**
	 * Called when the host closes the editor.
	 */
	public abstract void close() throws ObjectEditorException;

	/**
	 * Asks the editor to submit its pending changes.
	 */
	public abstract void requestSubmit() throws ObjectEditorException;
}
