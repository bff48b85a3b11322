package com.ixnovia.metadata;

/**
 * Describes an object to its editors.
 */
public interface Metadata {

	/**
	 * May be null for a DefaultMetadata.
	 */
	public String getName();
}
