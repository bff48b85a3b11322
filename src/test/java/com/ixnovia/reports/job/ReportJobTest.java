/*
 * Runs report jobs end to end over a transformation chain taken from XsltTest, reading a
 * one-element XML data file. Each test either runs the job through ReportExecutor or JobEJB, or
 * feeds blocks to the job's destinations by hand. setUp writes the data file and only names the
 * local output file. spec fills one parameter map with the storage filter, principal, document
 * name and file name, so a single helper can build repository, local file and memory jobs.
 * Repository checks read the document back from the principal's reports folder.
 */
package com.ixnovia.reports.job;

import static org.junit.Assert.*;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.device.Device;
import com.ixnovia.reports.device.DeviceListener;
import com.ixnovia.reports.device.XsltTest;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.FileDestination;
import com.ixnovia.reports.persistence.MemoryDestination;
import com.ixnovia.reports.persistence.RepositoryDestination;
import com.ixnovia.reports.persistence.StoreManager;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.tasks.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.container.Container;

public class ReportJobTest {

	/**
	 * Cancels the job once a block has left the device it listens to.
	 */
	public static class Canceller implements DeviceListener {
		/**
		 * Assigned in setup, which must therefore run before onDataLeaving.
		 */
		private JobSpecification js;

		public void setup(DeviceListenerRef ref, Device device, JobSpecification js) {
			this.js = js;
		}

		public void onDataIncoming(AbstractDevice src, Object data) {
		}

		/**
		 * Flags the job as cancelled as soon as a block leaves the device. The cast holds only
		 * when the specification was built with an ExplicitCancelMonitor.
		 */
		public void onDataLeaving(AbstractDevice src, Object data) {
			((ExplicitCancelMonitor) js.getCancelMonitor()).setCancelled();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReportsModel model;
	private File data;
	private File out;

	@Before
	public void setUp() throws Exception {
		model = XsltTest.model(tmp.getRoot());
		data = tmp.newFile("data.xml");
		// The data holds one attribute, v=1, which shows up in the expected output "head;v=1;".
		Files.write(data.toPath(), "<r v='1'/>".getBytes("UTF-8"));
		// Named but not created, so a test can tell whether a destination wrote it.
		out = new File(tmp.getRoot(), "out.txt");
	}

	@After
	public void unmountRepository() {
		// Clearing the root property keeps a repository root from one test from reaching the next
		// one in the same JVM.
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	private JobSpecification spec(String chain, DestEnum dest, CancelMonitor cm) throws Exception {
		Map params = new HashMap();
		params.put(StoreManager.PARAM_STORAGE_FILTER, "plain");
		params.put(Destination.PRINCIPAL_NAME, "ann");
		params.put(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME, "r.txt");
		params.put(FileDestination.PARAM_NAME_FILE_NAME, out.getPath());
		// Only the id, chain, destination type, parameters and cancel monitor vary between tests;
		// the four flags stay false and the other slots null.
		JobSpecification js = new JobSpecification("job1", XsltTest.chain(model, chain), dest, params, false, false, false, false, null, null, null, cm, null);
		// The data file path goes in as user data, and the job reads it when it runs the chain.
		js.setUserData(data.getPath());
		return js;
	}

	private static String stored() throws Exception {
		// getDocument returns null for a missing document, so this helper throws unless the
		// document named in spec was stored.
		return new String(RepositoryController.getDocument("/home/ann/reports/r.txt").getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void runsTheChainThroughTheExecutorIntoTheRepository() throws Exception {
		Container.deploy();
		new ReportExecutor().execute(new Task() {}, null, spec("report", DestEnum.REPOSITORY, new TaskCancelMonitor()));
		assertEquals("head;v=1;", stored());
	}

	/**
	 * Takes a destination through initialize, two blocks and finish, so the expected content is
	 * the concatenation "ab".
	 */
	private static Destination deliver(Destination d) throws Exception {
		d.onInitialize();
		d.onData(new Block("a".getBytes()));
		d.onData(new Block("b".getBytes()));
		d.onFinished();
		return d;
	}

	@Test
	public void clientDestinationsTakeTheBlocksAClientReceives() throws Exception {
		JobSpecification js = spec("report", DestEnum.LOCAL_FILE, new ExplicitCancelMonitor());
		// A LOCAL_FILE job has no server destination, so its output can only be delivered on the
		// client side.
		assertNull(js.getServerDestination());
		deliver(js.getClientDestination());
		assertEquals("ab", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		Destination memory = deliver(spec("report", DestEnum.MEMORY, new ExplicitCancelMonitor()).getClientDestination());
		assertEquals("ab", new String(((MemoryDestination) memory).getBytes(), "UTF-8"));
	}

	@Test
	public void readsNothingWithoutAServerDestination() throws Exception {
		JobSpecification js = spec("report", DestEnum.LOCAL_FILE, new ExplicitCancelMonitor());
		// reading the chain would fail on the missing data file
		js.setUserData(new File(tmp.getRoot(), "missing.xml").getPath());
		// start returns "OK" without reading the missing data file because no server destination
		// needs the chain's output; the absent out file shows nothing was written locally either.
		assertEquals("OK", new JobEJB().start(js, false));
		assertFalse(out.exists());
	}

	@Test
	public void aCancelBeforeTheEndStopsDeliveryAndSkipsTheFinish() throws Exception {
		ExplicitCancelMonitor cm = new ExplicitCancelMonitor();
		JobSpecification js = spec("cancelled", DestEnum.REPOSITORY, cm);
		new JobEJB().start(js, false);
		// After the run the monitor reports cancelled, and the document is absent because the
		// finish step that stores it was skipped.
		assertTrue(cm.isCancelled());
		assertNull(RepositoryController.getDocument("/home/ann/reports/r.txt"));
		// finished by hand, the destination stores what it was given: nothing
		js.getServerDestination().onFinished();
		assertEquals("", stored());
	}

	@Test(expected = ReportException.class)
	public void refusesAChainWithoutDevices() throws Exception {
		// The exception comes from building the specification for the "empty" chain, before any
		// run.
		spec("empty", DestEnum.REPOSITORY, new ExplicitCancelMonitor());
	}
}
