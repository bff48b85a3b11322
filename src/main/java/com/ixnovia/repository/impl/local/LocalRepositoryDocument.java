/*
 * Maps one file of a local repository to a document. Each stream call opens the file anew, and the
 * output stream replaces its content. The parent folder is derived from the file path alone.
 */
package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A document of a local repository: a file under its mounting point.
 */
public class LocalRepositoryDocument implements RepositoryDocument {

	protected final LocalRepositoryHandler handler;
	private final File file;

	LocalRepositoryDocument(LocalRepositoryHandler handler, File file) {
		this.handler = handler;
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public RepositoryFolder getParentDocument() {
		// The root's mounting point is absolute, and File.equals compares paths: with root /r, /r
		// gives null and /r/a/b gives folder /r/a.
		if (file.equals(((LocalRepositoryFolder) handler.getRootFolder()).getMountingPoint()))
			return null;
		return new LocalRepositoryFolder(handler, file.getParentFile());
	}

	public String toString() {
		return file.getPath();
	}
}
