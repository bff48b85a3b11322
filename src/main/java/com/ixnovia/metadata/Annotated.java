package com.ixnovia.metadata;

/**
 * An object carrying an annotation, usually its metadata.
 */
public interface Annotated {

	/**
	 * For an annotated proxy, the annotation given when it was made.
	 */
	public Object getAnnotation();
}
