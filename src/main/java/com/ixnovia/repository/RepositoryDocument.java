package com.ixnovia.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A document held by a repository.
 */
public interface RepositoryDocument {

	/** Reads the content. */
	InputStream getInputStream() throws IOException;

	/** Replaces the content with what is written. */
	OutputStream getOutputStream() throws IOException;

	/** Gives the folder holding this document, or null for the root folder. */
	RepositoryFolder getParentDocument();
}
