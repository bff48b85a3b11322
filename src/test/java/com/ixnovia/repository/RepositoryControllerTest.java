/*
 * Checks RepositoryController over a local repository whose root is the folder named by
 * ROOT_PROPERTY, which setRoot points at a fresh temporary folder. The first test maps documents
 * to files and covers folder creation, reading and the parent of the root, plus where the
 * temporary handler places its documents. The other tests cover sessions. With no attach, each
 * lookup uses a handler for the current root property. attach and detach pin one handler per
 * thread and nest, and a detach without an attach is refused.
 */
package com.ixnovia.repository;

import static org.junit.Assert.*;

import com.ixnovia.repository.impl.local.LocalRepositoryDocument;
import com.ixnovia.repository.impl.local.LocalRepositoryFolder;
import com.ixnovia.repository.impl.local.LocalRepositoryHandler;
import com.ixnovia.repository.impl.local.TemporaryRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	@Before
	public void setRoot() throws IOException {
		// The property is set before any controller call, so every handler in the test sees this
		// root.
		root = tmp.newFolder("root");
		System.setProperty(RepositoryController.ROOT_PROPERTY, root.getPath());
	}

	@After
	public void clearRoot() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	private static String read(RepositoryDocument doc) throws IOException {
		InputStream in = doc.getInputStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Valid only when the session is the local handler with a local root folder; otherwise the
	 * casts throw.
	 */
	private static File mountingPoint(RepositoryHandler handler) {
		return ((LocalRepositoryFolder) ((LocalRepositoryHandler) handler).getRootFolder()).getMountingPoint();
	}

	@Test
	public void documentsAreFilesUnderTheRoot() throws IOException {
		assertNull(RepositoryController.getDocument("/home/joe/reports/r.txt"));
		try {
			// Without the create-folders flag, creating a document whose folders are missing
			// throws IOException.
			RepositoryController.createDocument("/home/joe/reports/r.txt");
			fail("created without its folder");
		} catch (IOException expected) {
		}

		// The true flag creates the missing folders home, joe and reports.
		RepositoryDocument doc = RepositoryController.createDocument("/home/joe/reports/r.txt", true);
		RepositoryUtils.setContent(doc, "na\u00efve");
		File file = new File(root, "home/joe/reports/r.txt");
		// A local document is backed by the absolute file at the same relative path under the
		// root.
		assertEquals(file.getAbsoluteFile(), ((LocalRepositoryDocument) doc).getFile());
		assertArrayEquals("na\u00efve".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
		assertEquals("na\u00efve", read(RepositoryController.getDocument("/home/joe/reports/r.txt")));

		// creating an existing document keeps it; its folder creates siblings
		RepositoryFolder folder = RepositoryController.createDocument("home/joe/reports/r.txt").getParentDocument();
		assertEquals("na\u00efve", read(doc));
		assertTrue(RepositoryController.getDocument("/home/joe/reports") instanceof RepositoryFolder);
		RepositoryUtils.setContent(folder.createDocument("s.txt"), "s");
		assertEquals("s", read(RepositoryController.getDocument("/home/joe/reports/s.txt")));
		// The root folder has no parent.
		assertNull(RepositoryController.getDocument("/").getParentDocument());

		File tmpRoot = ((LocalRepositoryDocument) TemporaryRepositoryHandler.getInstance().createDocument("t")).getFile().getParentFile();
		// The temporary handler puts its documents in a folder directly inside java.io.tmpdir.
		assertEquals(new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile(), tmpRoot.getParentFile());
	}

	@Test
	public void attachedSessionsNestAndOtherwiseTheDefaultIsUsed() throws IOException {
		// With no attach, the session is built from the current root property.
		assertEquals(root.getAbsoluteFile(), mountingPoint(RepositoryController.getCurrentSession()));

		RepositoryController.attach();
		RepositoryHandler session = RepositoryController.getCurrentSession();
		RepositoryController.attach();
		File other = tmp.newFolder("other");
		// Moving the root while attached does not change the pinned session; the document created
		// below still lands in the first root.
		System.setProperty(RepositoryController.ROOT_PROPERTY, other.getPath());
		assertSame(session, RepositoryController.getCurrentSession());
		// The inner detach only undoes the nested attach, and the outer session stays.
		RepositoryController.detach();
		assertSame(session, RepositoryController.getCurrentSession());
		RepositoryController.createDocument("/a");
		assertTrue(new File(root, "a").isFile());
		RepositoryController.detach();

		// After the last detach, the default session reads the updated property again.
		assertEquals(other.getAbsoluteFile(), mountingPoint(RepositoryController.getCurrentSession()));
		try {
			// A detach with nothing attached throws IllegalStateException.
			RepositoryController.detach();
			fail("detached without attach");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void attachIsPerThread() throws Exception {
		RepositoryController.attach();
		try {
			final RepositoryHandler[] seen = new RepositoryHandler[1];
			// The thread never attaches, so it gets a handler of its own instead of the one
			// attached here.
			Thread t = new Thread() {
				public void run() {
					seen[0] = RepositoryController.getCurrentSession();
				}
			};
			t.start();
			t.join();
			assertNotSame(RepositoryController.getCurrentSession(), seen[0]);
		} finally {
			RepositoryController.detach();
		}
	}
}
