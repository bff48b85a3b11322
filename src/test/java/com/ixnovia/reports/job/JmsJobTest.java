/*
 * Runs jobs through the container's Job bean while watching their JMS notifications on the report
 * topic. Each test first deploys the container, then opens its own topic connection and session,
 * and tearDown closes the connection. subscribe adds a listener filtered to job1 that records each
 * notification, may publish CANCEL on RUNNING, and counts down ended on SERVER_FINISHED or
 * CANCELLED. Specs use the XsltTest model and the data file written in setUp, and they store r.txt
 * for principal ann. The tests cover a normal run, cancel by notification, failure on a missing
 * data file or an unstorable report, and selectors that keep other jobs' messages out.
 */
package com.ixnovia.reports.job;

import static org.junit.Assert.*;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.device.XsltTest;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.RepositoryDestination;
import com.ixnovia.reports.persistence.StoreManager;
import com.ixnovia.repository.RepositoryController;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.activemq.broker.BrokerRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.container.Container;

public class JmsJobTest {

	/**
	 * A monitor that signals when a CANCEL has set it.
	 */
	public static class CancelSignal extends ExplicitCancelMonitor {
		/**
		 * Counted down once by setCancelled, and AwaitsCancel waits on it.
		 */
		final CountDownLatch set = new CountDownLatch(1);

		public void setCancelled() {
			// The super call comes first, so the monitor already reads cancelled when waiters
			// wake.
			super.setCancelled();
			set.countDown();
		}
	}

	/**
	 * A device that is still reading when the job is cancelled: it returns once its job's monitor is set.
	 */
	public static class AwaitsCancel extends AbstractDevice {
		public Block read() throws ReportException {
			try {
				// Gives null, meaning no blocks, once the monitor is set within 10 seconds; the
				// job's monitor must be a CancelSignal or the cast fails.
				if (((CancelSignal) js.getCancelMonitor()).set.await(10, TimeUnit.SECONDS))
					return null;
			} catch (InterruptedException e) {
				throw new ReportException(e);
			}
			// A timeout fails the job with this message.
			throw new ReportException("no CANCEL reached the job");
		}

		public boolean acceptContentType(String contentType) {
			return false;
		}

		public String getContentType() {
			return "text/plain";
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReportsModel model;
	private File data;
	private TopicConnection connection;
	private TopicSession session;
	private Topic topic;
	/** What a second subscriber sees of job1's notifications. */
	private final List seen = Collections.synchronizedList(new ArrayList());
	/**
	 * Counted down by the final notification; tests wait on it for at most 10 seconds.
	 */
	private final CountDownLatch ended = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		// Mounts the repository on the temporary folder and loads the model with its templates.
		model = XsltTest.model(tmp.getRoot());
		data = tmp.newFile("data.xml");
		Files.write(data.toPath(), "<r v='1'/>".getBytes("UTF-8"));
		// The container must be deployed before the JNDI lookups below.
		Container.deploy();
		InitialContext ctx = new InitialContext();
		connection = ((TopicConnectionFactory) ctx.lookup(Container.TOPIC_CONNECTION_FACTORY)).createTopicConnection();
		// Non-transacted, with messages acknowledged automatically.
		session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		topic = (Topic) ctx.lookup(Container.REPORT_TOPIC);
	}

	@After
	public void tearDown() throws Exception {
		// Closing the connection also ends its session, subscribers and publishers.
		connection.close();
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	private JobSpecification spec(String chain, CancelMonitor cm) throws Exception {
		Map params = new HashMap();
		params.put(StoreManager.PARAM_STORAGE_FILTER, "plain");
		params.put(Destination.PRINCIPAL_NAME, "ann");
		params.put(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME, "r.txt");
		// The job name job1 is what the selector in subscribe matches.
		JobSpecification js = new JobSpecification("job1", XsltTest.chain(model, chain), DestEnum.REPOSITORY, params, false, false, false, false, null, null, null, cm, null);
		js.setUserData(data.getPath());
		return js;
	}

	private static Job job() throws Exception {
		return ((JobHome) PortableRemoteObject.narrow(new InitialContext().lookup(Container.JOB), JobHome.class)).create();
	}

	/**
	 * Records job1's notifications until SERVER_FINISHED or CANCELLED, sending CANCEL on RUNNING if asked.
	 */
	private void subscribe(final boolean cancelWhenRunning) throws JMSException {
		final TopicPublisher publisher = session.createPublisher(topic);
		// noLocal is false, so this connection also receives its own CANCEL, which is why seen
		// lists CANCEL.
		session.createSubscriber(topic, NotifyMessage.getSelector("job1"), false).setMessageListener(msg -> {
			try {
				String ntf = msg.getStringProperty(NotifyMessage.NOTIFICATION);
				seen.add(ntf);
				if (cancelWhenRunning && Job.RUNNING.equals(ntf))
					publisher.publish(NotifyMessage.prepare(session.createMessage(), "job1", Job.CANCEL));
				if (Job.SERVER_FINISHED.equals(ntf) || Job.CANCELLED.equals(ntf))
					ended.countDown();
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		});
		// Delivery begins only on start, after the listener is in place.
		connection.start();
	}

	@Test
	public void runsOverJmsIntoTheRepositoryWhileASubscriberSeesTheStatesInOrder() throws Exception {
		subscribe(false);
		job().start(spec("report", new ExplicitCancelMonitor()), true);
		// start returns once the job's own subscriber has finished the destination
		assertEquals("head;v=1;", new String(RepositoryController.getDocument("/home/ann/reports/r.txt").getInputStream().readAllBytes(), "UTF-8"));
		// Waits up to 10 seconds for the final notification.
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(Job.INITIALIZING, Job.RUNNING, Job.DATA_READY, Job.SERVER_FINISHED), seen);
	}

	@Test
	public void aCancelNotificationStopsTheRunningJob() throws Exception {
		subscribe(true);
		// The awaitsCancel chain's device returns only after the CANCEL sets this CancelSignal.
		job().start(spec("awaitsCancel", new CancelSignal()), true);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(Job.INITIALIZING, Job.RUNNING, Job.CANCEL, Job.CANCELLED), seen);
		// The cancelled job stored nothing.
		assertNull(RepositoryController.getDocument("/home/ann/reports/r.txt"));
	}

	@Test
	public void aFailingJobClosesItsConnection() throws Exception {
		JobSpecification js = spec("report", new ExplicitCancelMonitor());
		// Points user data at a file that does not exist, so reading fails and start throws
		// RemoteException.
		js.setUserData(new File(tmp.getRoot(), "missing.xml").getPath());
		try {
			job().start(js, true);
			fail("the chain read a missing data file");
		} catch (RemoteException expected) {
		}
		// only this test's connection is left on the broker
		assertEquals(1, BrokerRegistry.getInstance().findFirst().getBroker().getClients().length);
	}

	@Test
	public void aReportThatCannotBeStoredFailsTheJob() throws Exception {
		// A plain file named home at the repository root stands where the home/ann/reports folders
		// would have to be created.
		tmp.newFile("home");
		try {
			job().start(spec("report", new ExplicitCancelMonitor()), true);
			fail("the repository has a file where the home folder goes");
		} catch (RemoteException expected) {
		}
	}

	@Test
	public void selectorsMatchOnlyTheirJob() throws Exception {
		// Both subscribers filter on job a: one with the notification selector, one with the block
		// selector.
		TopicSubscriber notifications = session.createSubscriber(topic, NotifyMessage.getSelector("a"), false);
		TopicSubscriber blocks = session.createSubscriber(topic, BlockMessage.getSelector("a"), false);
		connection.start();
		TopicPublisher publisher = session.createPublisher(topic);
		publisher.publish(NotifyMessage.prepare(session.createMessage(), "b", Job.RUNNING));
		publisher.publish(BlockMessage.prepare(session.createObjectMessage(), "b", new Block("b".getBytes())));
		publisher.publish(BlockMessage.prepare(session.createObjectMessage(), "a", new Block("a".getBytes())));
		publisher.publish(NotifyMessage.prepare(session.createMessage(), "a", Job.DATA_READY));
		// job b's messages went first: they would be received first had a selector matched them
		assertEquals("a", new String(((Block) ((ObjectMessage) blocks.receive(10000)).getObject()).getData()));
		// The block selector for a also matches a's notification, so DATA_READY comes second on
		// this subscriber.
		assertEquals(Job.DATA_READY, blocks.receive(10000).getStringProperty(NotifyMessage.NOTIFICATION));
		// DATA_READY is the first message here, so neither b's messages nor a's block reached this
		// subscriber.
		assertEquals(Job.DATA_READY, notifications.receive(10000).getStringProperty(NotifyMessage.NOTIFICATION));
	}
}
