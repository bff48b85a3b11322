/*
 * Runs a report task by creating a Job bean through the home found at java:comp/env/ejb/Job and
 * starting it without JMS in the calling thread. initialData must be a JobSpecification whose
 * cancel monitor is a TaskCancelMonitor, or the casts throw ClassCastException. Returns null.
 */
package com.ixnovia.reports.job;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Executor;
import com.ixnovia.tasks.Task;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Implementation of Executor interface for executing reports.
 */
public class ReportExecutor implements Executor {

	/* (non-Javadoc)
	 * @see com.ixnovia.tasks.Executor#execute(com.ixnovia.tasks.Task, com.ixnovia.security.UserCredentials, java.lang.Object)
	 */
	public Object execute(Task task, UserCredentials uc, Object initialData) throws Exception {
		JobSpecification js = (JobSpecification) initialData;
		InitialContext ctx = new InitialContext();
		Object result;
		try {
			result = ctx.lookup("java:comp/env/ejb/Job");
		} finally {
			ctx.close();
		}

		JobHome applHome = (JobHome) PortableRemoteObject.narrow(result, JobHome.class);

		Job job = applHome.create();
		
		((TaskCancelMonitor)js.getCancelMonitor()).setTask(task);
		
		job.start(js, false);
		return null;
	}

}
