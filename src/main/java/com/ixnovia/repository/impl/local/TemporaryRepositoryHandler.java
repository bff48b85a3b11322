package com.ixnovia.repository.impl.local;

import java.io.IOException;
import java.nio.file.Files;

/**
 * The local repository for temporary documents, mounted on a new folder under the system
 * temporary folder.
 */
public class TemporaryRepositoryHandler extends LocalRepositoryHandler {

	private static TemporaryRepositoryHandler instance;

	private TemporaryRepositoryHandler() throws IOException {
		super(Files.createTempDirectory("repository").toFile());
	}

	/**
	 * Synchronized so that concurrent first calls make one folder. A failed creation leaves
	 * instance null, so the next call tries again.
	 */
	public static synchronized TemporaryRepositoryHandler getInstance() throws IOException {
		if (instance == null)
			instance = new TemporaryRepositoryHandler();
		return instance;
	}
}
