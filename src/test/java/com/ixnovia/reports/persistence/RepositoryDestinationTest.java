/*
 * Checks that the repository destination stores the concatenated blocks at
 * home/<principal>/reports/<name> below the repository root, which setUp mounts on the temporary
 * folder. It also checks that a principal or document name with parent segments is refused,
 * leaving no file where the escape would have landed.
 */
package com.ixnovia.reports.persistence;

import static org.junit.Assert.*;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;
import com.ixnovia.repository.RepositoryController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryDestinationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void mountRepository() {
		System.setProperty(RepositoryController.ROOT_PROPERTY, tmp.getRoot().getPath());
	}

	@After
	public void unmountRepository() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	/**
	 * Runs a repository destination through its whole lifecycle; PlainTextStoreManager makes the
	 * stored bytes the plain concatenation "first second".
	 */
	private Destination finish(String principal, String name) throws Exception {
		Destination d = DestEnum.REPOSITORY.newDestination();
		d.setStoreManager(new PlainTextStoreManager());
		Map params = new HashMap();
		params.put(Destination.PRINCIPAL_NAME, principal);
		params.put(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME, name);
		d.setParams(params);
		d.onInitialize();
		d.onData(new Block("first ".getBytes("UTF-8")));
		d.onData(new Block("second".getBytes("UTF-8")));
		d.onFinished();
		return d;
	}

	@Test
	public void storesTheReportInThePrincipalsReports() throws Exception {
		finish("ann", "sales.txt");
		File stored = new File(tmp.getRoot(), "home/ann/reports/sales.txt");
		assertEquals("first second", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		// The same document is also reachable by its repository path.
		assertNotNull(RepositoryController.getDocument("/home/ann/reports/sales.txt"));
	}

	@Test
	public void refusesAPathWithParentSegments() throws Exception {
		// One case escapes through the document name, the other through the principal.
		for (String[] path : new String[][] {{"ann", "../../escape.txt"}, {"..", "escape.txt"}})
			try {
				// The empty catch accepts a refusal from any lifecycle step; fail names the path
				// that got through.
				finish(path[0], path[1]);
				fail(path[1]);
			} catch (ReportException e) {
			}
		// Each of these is a place one of the two escapes would reach.
		assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
		assertFalse(new File(tmp.getRoot(), "home/escape.txt").exists());
		assertFalse(new File(tmp.getRoot(), "home/reports/escape.txt").exists());
	}
}
