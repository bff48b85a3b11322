/*
 * Runs a report job. It builds the device chain described by the job specification, reads blocks
 * from the last device until it returns null, and delivers them to the server destination. With
 * JMS, blocks and state notifications are published on a topic, and a listener on the same
 * connection hands them to the destination. The starting thread waits on a latch until
 * SERVER_FINISHED or CANCELLED has been handled. Without JMS, blocks go straight to the
 * destination in the caller's thread. The fields hold state of the current run; start's finally
 * blocks clear most of them.
 */
package com.ixnovia.reports.job;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.concurrent.CountDownLatch;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Report processing session bean.
 * Sets up the device chain of a job specification and delivers
 * its output either through a JMS topic or directly to the
 * server side destination.
 */


public class JobEJB implements SessionBean {

    /**
     * Dispatches on MESSAGE_TYPE: blocks go to the destination and notifications to
     * onNotificationMessage; messages of any other type are ignored.
     */
    class MsgListener implements MessageListener {

        public void onMessage(Message msg) {
            try {
                if (BlockMessage.BLOCK.equals(msg.getStringProperty(ReportMessage.MESSAGE_TYPE))) {
                    onBlockMessage(msg);
                } else if (NotifyMessage.NOTIFICATION.equals(msg.getStringProperty(ReportMessage.MESSAGE_TYPE))) {
                    onNotificationMessage(msg);
                    String ntf = msg.getStringProperty(NotifyMessage.NOTIFICATION);
                    // The latch is released only after onNotificationMessage has returned. So
                    // onFinished has already run, and finishFailure is already set, when the
                    // waiting thread checks it.
                    if (Job.SERVER_FINISHED.equals(ntf) || Job.CANCELLED.equals(ntf))
                        lastHandled.countDown();
                }
            } catch (JMSException e) {
                Log.err(e);
            }
        }

        private void onNotificationMessage(Message msg) {
            try {
                String ntf = msg.getStringProperty(NotifyMessage.NOTIFICATION);
                // Setting the explicit cancel monitor makes the job thread's next handleCancel
                // stop the read loop.
                if (Job.CANCEL.equals(ntf)) {
                    cancel();
                } else {
                    if (Job.SERVER_FINISHED.equals(ntf)) {
                        if (js.getServerDestination() != null) {
                            js.getServerDestination().onFinished();
                        }
                    }
                }
                Log.deb("Server side report job notification received: " + ntf);
            } catch (Exception e) {
                Log.err(e);
                // The failure is stored rather than thrown, because a listener cannot hand an
                // exception to the job thread; startUsingJMS rethrows it after the latch is
                // released.
                finishFailure = e;
            }
        }

        private void onBlockMessage(Message msg) {
            try {
                // A message that is not an ObjectMessage holding a Block fails here, and the error
                // is logged and the message dropped.
                Block block = (Block) ((ObjectMessage) msg).getObject();
                if (js.getServerDestination() != null) {
                    js.getServerDestination().onData(block);
                }
                Log.prn("Server side report job data received.");
            } catch (Exception e) {
                Log.err(e);
            }
        }
    }

    /**
     * Passes every received message's Block to the server destination without checking the message
     * type; errors are logged.
     */
    class BlockListener implements MessageListener {

        public void onMessage(Message msg) {
            try {
                Block block = (Block) ((ObjectMessage) msg).getObject();
                if (js.getServerDestination() != null) {
                    js.getServerDestination().onData(block);
                }
                Log.prn("Server side report job data received.");
            } catch (Exception e) {
                Log.err(e);
            }
        }


    }

    JobSpecification js;

    private TopicConnectionFactory factory = null;
    private Topic topic = null;

    private TopicConnection connection = null;
    private TopicSession session = null;
    private TopicPublisher publisher = null;
    private TopicSubscriber blockSubscriber = null;
    /**
     * Count of one, created for each JMS run in initJms and released by the listener thread once
     * the final notification has been handled.
     */
    private CountDownLatch lastHandled = null;
    /** What finishing the server destination threw, thrown again by the job once it is handled. */
    private Exception finishFailure = null;

    /**
     * Last device of the chain; each read on it pulls data through every earlier device.
     */
    private AbstractDevice tailDevice = null;


    /**
     * Sets up JMS, announces INITIALIZING, builds the devices and runs the read loop. It then
     * waits until the listener has handled the final notification before closing JMS.
     */
    private String startUsingJMS(JobSpecification js) {



        try {
            this.js = js;

            initJms();

            publisher.publish(NotifyMessage.prepare(session.createMessage(), this.js.getJobId(), Job.INITIALIZING));

            initDevices();

            run();
            // closing at once would drop what the subscriber has not handled yet
            lastHandled.await();
            // When finishing the destination failed, the exception is thrown here, so the catch
            // block closes the connection instead of closeJms.
            if (finishFailure != null)
                throw finishFailure;
            closeJms();
        } catch (Exception e) {


            // On any failure the connection is closed directly; a failure while closing is
            // attached to the original exception rather than replacing it.
            Log.err(e);
            // closing the connection also closes its sessions, publisher and subscriber
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException x) {
                    e.addSuppressed(x);
                }
            }
            throw new EJBException(e);
        } finally {
            // Runs on success and on failure, so a later start on this bean sees no state left
            // over from this run.
            this.js = null;

            factory = null;
            topic = null;

            connection = null;
            session = null;
            publisher = null;
            blockSubscriber = null;
            finishFailure = null;

            tailDevice = null;
        }

        return "OK";
    }

    /**
     * Uses no JMS resources; runSync feeds the device chain straight into the server destination
     * in the calling thread.
     */
    private String startNoJMS(JobSpecification js) {
        try {
            this.js = js;

            initDevices();

            runSync();

        } catch (Exception e) {

            Log.err(e);
            throw new EJBException(e);
        } finally {
            this.js = null;

            tailDevice = null;
        }

        return "OK";
    }


    /**
     * Returns "OK" on success; failures from either path reach the caller as EJBException.
     */
    public String start(JobSpecification js, boolean useJMS) {

        if (useJMS) {
            return startUsingJMS(js);
        }
        return startNoJMS(js);
    }


    /**
     * Publisher and subscriber are closed before the publisher's session, and that session before
     * the connection, which also closes the subscriber's session.
     */
    private void closeJms() throws JMSException {
        publisher.close();
        blockSubscriber.close();

        session.close();
        connection.close();
    }

    /**
     * Looks up the factory and topic in JNDI and closes the context. It then creates the
     * connection, a publishing session and a subscribing session. Message delivery starts only at
     * connection.start(), after the listener is in place.
     */
    private void initJms() throws NamingException, JMSException {
        Context ctx = new InitialContext();
        try {
            factory = (TopicConnectionFactory) ctx.lookup("java:comp/env/jms/TopicConnectionFactory");
            topic = (Topic) ctx.lookup("java:comp/env/jms/reportTopic");
        } finally {
            ctx.close();
        }
        connection = factory.createTopicConnection();

        session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

        publisher = session.createPublisher(topic);
        // The local flag is false, so this subscriber also receives what this connection
        // publishes, which is how blocks reach the server destination. It has a session of its own,
        // as a session whose listener runs is not to be used by the job's thread as well.
        blockSubscriber = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic, BlockMessage.getSelector(js.getJobId()), false);

        // The latch is created before delivery starts, so the listener never finds it null.
        lastHandled = new CountDownLatch(1);
        blockSubscriber.setMessageListener(new MsgListener());
        connection.start();
    }


    /**
     * Instantiates each referenced device class by name through its no-argument constructor, sets
     * it up and links it to the previous device. For a chain [A, B, C], C reads from B, B reads
     * from A, and A gets a null input. JobSpecification rejects empty chains, so tailDevice is
     * set.
     */
    private void initDevices() throws Exception {
        AbstractDevice prevDevice = null;
        DeviceRef[] refs = js.getChain().getDeviceReferences();
        for (int i = 0; i < refs.length; i++) {
            DeviceRef devDescr = refs[i];

            Class devClass = Class.forName(devDescr.getReferencedDevice().getClassName());

            AbstractDevice dev = (AbstractDevice) devClass.newInstance();
            dev.setup(devDescr, js);
            dev.setInputDevice(prevDevice);

            prevDevice = dev;
        }
        tailDevice = prevDevice;
    }

    /**
     * Notifies the destination and publishes RUNNING, then publishes one BlockMessage per block.
     * On normal end it publishes DATA_READY and then SERVER_FINISHED.
     */
    private void run() throws JMSException, ReportException {

        Log.prn("ReportJob " + js.getJobId() + "is running...");

        if (js.getServerDestination() != null) {
            js.getServerDestination().onInitialize();
        }
        publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), Job.RUNNING));
        
        while (true) {
            Block block = tailDevice.read();
            // The cancel check comes before the null check, so a job cancelled at its last read
            // still ends as cancelled. handleCancel has then published CANCELLED, which releases
            // the latch.
            if (handleCancel()){
                return;
                }
            if (block == null){
                break;
                }

            publisher.publish(BlockMessage.prepare(session.createObjectMessage(), js.getJobId(), block));
        }

        publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), Job.DATA_READY));
        // Rechecked after DATA_READY, so each run publishes exactly one of CANCELLED and
        // SERVER_FINISHED.
        if (!handleCancel()) {
            publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), Job.SERVER_FINISHED));
            Log.prn(" finished.");
        }


    }

    /**
     * Returns without reading any device when there is no server destination.
     */
    private void runSync() throws JMSException, ReportException {


        if (js.getServerDestination() == null) {
            Log.deb("There is no server side report destination specified.");
            return;
        }
        Log.prn("ReportJob " + js.getJobId() + "is running...");

        js.getServerDestination().onInitialize();

        while (true) {
            Block block = tailDevice.read();
            
            if (handleCancel()){
                return;
                }
            if (block == null){
                break;
                }

            js.getServerDestination().onData(block);
        }

        // onFinished runs before the last cancel check, so a job cancelled after the final read
        // still gets onFinished.
        js.getServerDestination().onFinished();
        if (!handleCancel()) {
            Log.prn(" finished.");
        }
    }

    /**
     * When the monitor reports cancellation, publishes CANCELLED on the topic during JMS runs,
     * then returns the monitor's state. Both loops return at the first true.
     */
    private synchronized boolean handleCancel() throws JMSException {
        if (js.getCancelMonitor().isCancelled()) {
            // without JMS there is no topic to publish to
            if (publisher != null) {
                publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), Job.CANCELLED));
            }
            Log.prn("A cancel job request received.");
        }
        return js.getCancelMonitor().isCancelled();
    }

    /* EJB lifecycle methods */
    public void ejbCreate() throws CreateException {
        Log.prn("ReportJob EJB created.");
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
    }

    /**
     * Returns null outside a run, because start's finally block clears js.
     */
    public JobSpecification getJobSpecification() {
        return js;
    }


    /**
     * Only an ExplicitCancelMonitor can be switched to cancelled; any other monitor gets a warning
     * and the request is ignored. Otherwise the destination is also told to cancel.
     */
    private void cancel() {
        try {
            CancelMonitor cm = js.getCancelMonitor();
            if (!(cm instanceof ExplicitCancelMonitor)) {
                Log.warn("Invalid cancel monitor is set. " + cm.getClass().getName() + " JMS Job session needs instance of " + ExplicitCancelMonitor.class.getName());
                return;
            }
            ((ExplicitCancelMonitor) cm).setCancelled();
            if (js.getServerDestination() != null) {
                js.getServerDestination().cancel();
            }

            Log.prn("Cancel message received in session " + js.getJobId());
        } catch (ReportException e) {
            Log.err(e);
        }
    }


}
