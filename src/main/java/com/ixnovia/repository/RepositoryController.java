package com.ixnovia.repository;

import com.ixnovia.repository.impl.local.LocalRepositoryHandler;

import java.io.File;
import java.io.IOException;

/**
 * Gives the repository session of the current thread. attach() binds a session to the thread and
 * detach() releases it; the calls nest, the session lasting until the outermost detach(). Without
 * an attached session the default one is used: a local repository mounted on the folder named by
 * the system property com.ixnovia.repository.root (the working folder when unset).
 */
public class RepositoryController {

	public static final String ROOT_PROPERTY = "com.ixnovia.repository.root";

	/**
	 * Each thread has its own attachment, so sessions are never shared between threads.
	 */
	private static final ThreadLocal<Attachment> attachment = new ThreadLocal<Attachment>();

	private static class Attachment {
		/**
		 * The session is created when a thread first attaches and lives until its outermost
		 * detach.
		 */
		final RepositoryHandler session = createDefaultSession();
		int depth;
	}

	public static void attach() {
		Attachment a = attachment.get();
		if (a == null) {
			a = new Attachment();
			attachment.set(a);
		}
		a.depth++;
	}

	public static void detach() {
		Attachment a = attachment.get();
		if (a == null)
			throw new IllegalStateException("No repository session attached to this thread");
		// Only the detach matching the outermost attach releases the session. Unbalanced detaches
		// throw.
		if (--a.depth == 0)
			attachment.remove();
	}

	public static RepositoryHandler getCurrentSession() {
		Attachment a = attachment.get();
		// With nothing attached, every call gets a new default session, so consecutive calls do
		// not share one.
		return a != null ? a.session : createDefaultSession();
	}

	public static RepositoryDocument getDocument(String path) {
		return getCurrentSession().getDocument(path);
	}

	public static RepositoryDocument createDocument(String path) throws IOException {
		return getCurrentSession().createDocument(path);
	}

	public static RepositoryDocument createDocument(String path, boolean createFolders) throws IOException {
		return getCurrentSession().createDocument(path, createFolders);
	}

	private static RepositoryHandler createDefaultSession() {
		// When the property is unset, the repository is mounted on the working folder.
		return new LocalRepositoryHandler(new File(System.getProperty(ROOT_PROPERTY, System.getProperty("user.dir"))));
	}
}
