package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.io.File;
import java.io.IOException;

/**
 * A folder of a local repository: a directory under its mounting point.
 */
public class LocalRepositoryFolder extends LocalRepositoryDocument implements RepositoryFolder {

	LocalRepositoryFolder(LocalRepositoryHandler handler, File folder) {
		super(handler, folder);
	}

	/** Gives the local folder this repository folder is mounted on. */
	public File getMountingPoint() {
		// A folder's own directory is its mounting point.
		return getFile();
	}

	public RepositoryDocument createDocument(String name) throws IOException {
		// The name is resolved under this folder's directory before the handler creates the
		// document.
		return handler.createDocument(new File(getFile(), name));
	}
}
