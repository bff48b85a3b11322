package com.ixnovia.reports.job;

/**
 * Common property names of report messages.
 */
public class ReportMessage {

    /**
     * Property names shared by block and notification messages and by the selectors built on them.
     */
    public static final String JOB_ID = "JobId";
    public static final String MESSAGE_TYPE = "MessageType";
}
