package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;

import java.io.File;
import java.io.IOException;

/**
 * A repository on the local file system, mounted on a folder: the path /a/b names the file a/b
 * under that folder.
 */
public class LocalRepositoryHandler implements RepositoryHandler {

	private final LocalRepositoryFolder rootFolder;

	public LocalRepositoryHandler(File mountingPoint) {
		// Made absolute once here, so a relative mounting point stays tied to the working folder
		// at construction time.
		rootFolder = new LocalRepositoryFolder(this, mountingPoint.getAbsoluteFile());
	}

	public RepositoryFolder getRootFolder() {
		return rootFolder;
	}

	public RepositoryDocument getDocument(String path) {
		return toDocument(toFile(path));
	}

	public RepositoryDocument createDocument(String path) throws IOException {
		return createDocument(path, false);
	}

	public RepositoryDocument createDocument(String path, boolean createFolders) throws IOException {
		File file = toFile(path);
		if (createFolders)
			file.getParentFile().mkdirs();
		return createDocument(file);
	}

	/** Creates the file empty when missing and gives its document. */
	RepositoryDocument createDocument(File file) throws IOException {
		// Returns false and keeps the content of an existing file; an existing folder is then
		// given back as a folder.
		file.createNewFile();
		return toDocument(file);
	}

	/** Gives the folder or document of an existing file, null for a missing one. */
	RepositoryDocument toDocument(File file) {
		if (!file.exists())
			return null;
		if (file.isDirectory())
			return new LocalRepositoryFolder(this, file);
		return new LocalRepositoryDocument(this, file);
	}

	private File toFile(String path) {
		File file = rootFolder.getMountingPoint();
		// Empty names are skipped: "/a//b/" and "a/b" name the same file, and "" or "/" names the
		// mounting point.
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			if (names[i].length() > 0)
				file = new File(file, names[i]);
		}
		return file;
	}
}
