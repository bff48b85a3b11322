package com.ixnovia.reports.job;

/**
 * The interface for some detection about a cancel order for a specified report
 * processing job.
 */

public interface CancelMonitor {


    /**
     * Returns true if the report should stop processing its data.
     */
    public boolean isCancelled();


}
