/*
 * Runs the plain-text report chain through JobEJB into the email and HTTP destinations. setUp
 * fills the shared params map with the storage filter, and each test adds the entries its
 * destination reads. run builds the specification with the data file as user data and starts it.
 * The email test reads sent mail as files from a folder named by a system property. The HTTP test
 * passes in a proxy response whose only working method hands out an in-memory output stream.
 */
package com.ixnovia.reports.persistence;

import static org.junit.Assert.*;

import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.device.XsltTest;
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.JobEJB;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.repository.RepositoryController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.container.Container;
import standin.mail.MailerBean;

public class MailAndHttpDestinationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReportsModel model;
	private File data;
	/**
	 * JUnit creates a new test instance for each test, so entries in this map never carry over
	 * between tests.
	 */
	private final Map params = new HashMap();

	@Before
	public void setUp() throws Exception {
		model = XsltTest.model(tmp.getRoot());
		data = tmp.newFile("data.xml");
		Files.write(data.toPath(), "<r v='1'/>".getBytes("UTF-8"));
		params.put(StoreManager.PARAM_STORAGE_FILTER, "plain");
	}

	@After
	public void tearDown() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
		// Clears both properties so that neither the repository root nor the mail folder outlives
		// the test.
		System.clearProperty(MailerBean.FOLDER_PROPERTY);
	}

	private void run(DestEnum dest) throws Exception {
		JobSpecification js = new JobSpecification("job1", XsltTest.chain(model, "report"), dest, params, false, false, false, false, null, null, null, new ExplicitCancelMonitor(), null);
		js.setUserData(data.getPath());
		new JobEJB().start(js, false);
	}

	@Test
	public void emailStoresTheReportAndMailsItsLink() throws Exception {
		File mail = tmp.newFolder("mail");
		System.setProperty(MailerBean.FOLDER_PROPERTY, mail.getPath());
		Container.deploy();
		params.put(Destination.PRINCIPAL_NAME, "ann");
		params.put(Destination.SERVER_URL, "http://srv");
		params.put(EmailDestination.MAIL_TO, "ann@example.com");
		params.put(EmailDestination.MAIL_SUBJECT, "Orders");
		params.put(EmailDestination.MAIL_INTRO, "Ready.");
		run(DestEnum.EMAIL);
		// The name is read back from params after the run, so the email destination puts the
		// document name it chose into the shared map.
		String name = (String) params.get(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME);
		String path = "/home/ann/reports/" + name;
		assertEquals("head;v=1;", new String(RepositoryController.getDocument(path).getInputStream().readAllBytes(), "UTF-8"));
		File[] sent = mail.listFiles();
		assertEquals(1, sent.length);
		// The mail body is the intro followed by a link made of the server URL and the repository
		// path of the stored document.
		assertEquals("To: ann@example.com\nSubject: Orders\n\nReady.<br><a href='http://srv" + path + "'>report</a>\n",
				new String(Files.readAllBytes(sent[0].toPath()), "UTF-8"));
	}

	@Test
	public void httpWritesTheReportToTheResponseItIsHanded() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Only write(int) is overridden; the other OutputStream write methods go through it, so
		// body captures every byte.
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// Every call other than getOutputStream throws, so the test fails if the destination uses
		// any other part of the response.
		params.put(HttpDestination.PARAM_NAME_HTTP_RESPONSE, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class}, (proxy, m, args) -> {
			if ("getOutputStream".equals(m.getName()))
				return out;
			throw new UnsupportedOperationException(m.getName());
		}));
		run(DestEnum.HTTP);
		assertEquals("head;v=1;", body.toString("UTF-8"));
	}
}
