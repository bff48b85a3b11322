package com.ixnovia.repository;

/**
 * What a user can do with a repository document in the desktop's application for it.
 */
public enum RepositoryDocumentActivity {
	/** Edit the document. */
	WRITE
}
