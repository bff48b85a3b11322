package com.ixnovia.reports.job;

import com.ixnovia.tasks.Task;

import java.io.Serializable;

/**
 * Cancel implementation used by tasks
 */
public class TaskCancelMonitor implements CancelMonitor,Serializable{

	Task task;
	
	/* (non-Javadoc)
	 * @see com.ixnovia.reports.job.CancelMonitor#isCancelled()
	 */
	public boolean isCancelled() {
		// Always false, so jobs run through this monitor are never cancelled.
		return false;
	}

	public void setTask(Task task) {
	}
	

}
