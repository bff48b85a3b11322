package com.ixnovia.tasks;

import com.ixnovia.security.UserCredentials;

/**
 * Runs a scheduled task for a user, starting from the task's initial data.
 */
public interface Executor {

	/**
	 * Returns the run's result; any failure of the run reaches the caller.
	 */
	public Object execute(Task task, UserCredentials uc, Object initialData) throws Exception;
}
