package com.ixnovia.repository;

import java.io.IOException;

/**
 * A session on a repository: finds and creates documents by their absolute, '/'-separated paths.
 */
public interface RepositoryHandler {

	/** Gives the document or folder at the path, or null when there is none. */
	RepositoryDocument getDocument(String path);

	/** Gives the document at the path, creating it empty when missing; its folder must exist. */
	RepositoryDocument createDocument(String path) throws IOException;

	/** As {@link #createDocument(String)}; with createFolders, missing parent folders are created first. */
	RepositoryDocument createDocument(String path, boolean createFolders) throws IOException;
}
