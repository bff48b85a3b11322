package com.ixnovia.marshalling.objects.impl;

/**
 * The path of a document, such as a template in the repository.
 */
public class DocumentObjectImpl extends StringObjectImpl {

	public DocumentObjectImpl(String path) {
		super(path);
	}

	/**
	 * Differs from a string object only in the kind written, so it reads back as a document.
	 */
	protected String getKind() {
		return "document";
	}
}
