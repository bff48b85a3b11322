package standin.container;

import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.BlockMessage;
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.Job;
import com.ixnovia.reports.job.JobHome;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.job.NotifyMessage;
import com.ixnovia.reports.job.ReportExecutor;
import com.ixnovia.reports.job.ReportMessage;
import com.ixnovia.reports.job.TaskCancelMonitor;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.MemoryDestination;
import com.ixnovia.reports.persistence.StoreManager;
import com.ixnovia.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Stand-in for the task scheduler that hosts the report executor, not the real thing: runs one
 * report job from its command line in the container stand-in.
 * <pre>
 * ReportHost [-jms] model.xml chain data-file DESTINATION [key=value ...]
 * </pre>
 * The key=value pairs are the destination's params ("Storage filter" defaults to the chain's
 * storage filter); the data file is the job's user data, which the chain's first device reads.
 * Without -jms the job runs through the report executor into a server-side destination. With -jms
 * the host starts the job over JMS and subscribes to its notifications and blocks on the report
 * topic; for a client-side destination (LOCAL_FILE, MEMORY, PREVIEW, LOCAL_PRINTER) it plays the
 * client, feeding the blocks to the specification's client destination and finishing it on
 * DATA_READY (a MEMORY report is then written to the standard output). The job gets its own copy
 * of the specification, as a remote call would pass it.
 */
public class ReportHost {

	/** How long the host waits for the job's last notification after the job returned. */
	private static final long WAIT_SECONDS = 30;

	public static void main(String[] args) throws Exception {
		boolean jms = args.length > 0 && "-jms".equals(args[0]);
		if (jms) {
			String[] rest = new String[args.length - 1];
			System.arraycopy(args, 1, rest, 0, rest.length);
			args = rest;
		}
		if (args.length < 4) {
			System.err.println("usage: ReportHost [-jms] model.xml chain data-file DESTINATION [key=value ...]");
			System.exit(2);
		}
		Properties props = new Properties();
		props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, args[0]);
		props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, ReportsModelFactoryImpl.FILE_RESOURCE);
		ReportsModel model = new ReportsModelFactoryImpl().newReportsModel(props);
		Chain chain = null;
		Chain[] chains = model.getChains();
		for (int i = 0; i < chains.length; i++) {
			if (args[1].equals(chains[i].getName()))
				chain = chains[i];
		}
		if (chain == null) {
			System.err.println("no chain " + args[1] + " in " + args[0]);
			System.exit(2);
		}
		DestEnum dest = (DestEnum) DestEnum.class.getField(args[3]).get(null);
		if (!dest.isServerSide() && !jms) {
			System.err.println(dest + " is a client-side destination; run the job over JMS (-jms)");
			System.exit(2);
		}
		Map params = new HashMap();
		params.put(StoreManager.PARAM_STORAGE_FILTER, chain.getStorageFilter());
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		String jobId = "host-" + System.currentTimeMillis();
		// a CANCEL notification can only set an explicit monitor
		JobSpecification js = new JobSpecification(jobId, chain, dest, params, false, false, false, false, null, Locale.getDefault(), null, jms ? new ExplicitCancelMonitor() : new TaskCancelMonitor(), null);
		js.setUserData(args[2]);

		Container.deploy();
		if (jms) {
			runOverJms(js);
		} else {
			// the scheduler's task and user are not modelled: the job uses neither
			new ReportExecutor().execute(new Task() {}, null, js);
		}
		System.out.println("job " + jobId + " delivered to " + dest);
	}

	/**
	 * Subscribes to the job's notifications and blocks, starts the job with JMS and waits for its
	 * SERVER_FINISHED or CANCELLED.
	 */
	private static void runOverJms(JobSpecification js) throws Exception {
		InitialContext ctx = new InitialContext();
		TopicConnection connection = ((TopicConnectionFactory) ctx.lookup(Container.TOPIC_CONNECTION_FACTORY)).createTopicConnection();
		try {
			Topic topic = (Topic) ctx.lookup(Container.REPORT_TOPIC);
			TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			final Destination client = js.getClientDestination();
			final CountDownLatch ended = new CountDownLatch(1);
			if (client != null) {
				client.onInitialize();
				// the block selector matches the job's notifications too
				session.createSubscriber(topic, BlockMessage.getSelector(js.getJobId()), false).setMessageListener(new MessageListener() {
					public void onMessage(Message msg) {
						try {
							if (BlockMessage.BLOCK.equals(msg.getStringProperty(ReportMessage.MESSAGE_TYPE)))
								client.onData((Block) ((ObjectMessage) msg).getObject());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			session.createSubscriber(topic, NotifyMessage.getSelector(js.getJobId()), false).setMessageListener(new MessageListener() {
				public void onMessage(Message msg) {
					try {
						String ntf = msg.getStringProperty(NotifyMessage.NOTIFICATION);
						System.out.println("notification " + ntf);
						if (client != null && Job.DATA_READY.equals(ntf))
							client.onFinished();
						if (client != null && Job.CANCELLED.equals(ntf))
							client.cancel();
						if (Job.SERVER_FINISHED.equals(ntf) || Job.CANCELLED.equals(ntf))
							ended.countDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			connection.start();
			Job job = ((JobHome) PortableRemoteObject.narrow(ctx.lookup(Container.JOB), JobHome.class)).create();
			job.start(copy(js), true);
			if (!ended.await(WAIT_SECONDS, TimeUnit.SECONDS))
				throw new IllegalStateException("no SERVER_FINISHED or CANCELLED from job " + js.getJobId());
			// the report kept in memory is shown on the standard output
			if (client instanceof MemoryDestination && ((MemoryDestination) client).getBytes() != null)
				System.out.write(((MemoryDestination) client).getBytes());
		} finally {
			connection.close();
		}
	}

	/**
	 * A copy of the specification by serialization: its destination is made anew on the job's side.
	 */
	private static JobSpecification copy(JobSpecification js) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(js);
		out.close();
		return (JobSpecification) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
