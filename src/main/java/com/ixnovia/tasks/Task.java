package com.ixnovia.tasks;

/**
 * A task of the task scheduler, handed to the executor that runs it.
 */
public interface Task {
}
