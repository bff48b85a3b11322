package com.ixnovia.reports.job;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Basic report processing job.
 */


public interface Job extends EJBObject {


    /**
     * Job states sent as notification values; a JMS job sends them in the order INITIALIZING,
     * RUNNING, DATA_READY, SERVER_FINISHED.
     */
    public final static String INITIALIZING = "INITIALIZING";

    public final static String RUNNING = "RUNNING";
    public final static String DATA_READY = "DATA_READY";
    public final static String SERVER_FINISHED = "SERVER_FINISHED";
    public final static String CLIENT_FINISHED = "CLIENT_FINISHED";

    /**
     * Request to cancel the job
     */
    public final static String CANCEL = "CANCEL";

    /**
     * Notify that the job has been cancelled
     */
    public final static String CANCELLED = "CANCELLED";


    /**
     * Starts report job.
     * @param js the job to run
     * @param useJMS whether the job will utilize JMS or not
     */
    public String start(JobSpecification js, boolean useJMS) throws RemoteException;




}
