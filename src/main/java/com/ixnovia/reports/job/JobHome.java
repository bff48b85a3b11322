package com.ixnovia.reports.job;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the report processing job.
 */


public interface JobHome extends EJBHome {


    /**
     * Each created Job runs one start call at a time; its state is cleared when start returns.
     */
    public Job create() throws RemoteException, CreateException;


}
