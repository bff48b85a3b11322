package com.ixnovia.reports.job;

import java.io.Serializable;

/**
 * Basic cancel monitor.
 */

public class ExplicitCancelMonitor implements Serializable, CancelMonitor {
    /**
     * Once set it never goes back to false; access is synchronized so the JMS listener thread and
     * the job loop see the same value.
     */
    private boolean cancelled = false;

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the job as cancelled.
     */
    public synchronized void setCancelled() {
        cancelled = true;
    }
}
