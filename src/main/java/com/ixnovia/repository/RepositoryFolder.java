package com.ixnovia.repository;

import java.io.IOException;

/**
 * A repository document holding other documents.
 */
public interface RepositoryFolder extends RepositoryDocument {

	/** Gives the document of that name in this folder, creating it empty when missing. */
	RepositoryDocument createDocument(String name) throws IOException;
}
