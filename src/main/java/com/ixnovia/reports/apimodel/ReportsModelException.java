/*
 * Checked exception declared by getParams and getListeners on model elements; it has the four
 * usual constructors.
 */
package com.ixnovia.reports.apimodel;

public class ReportsModelException extends Exception {

	public ReportsModelException() {
	}

	public ReportsModelException(String message) {
		super(message);
	}

	public ReportsModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportsModelException(Throwable cause) {
		super(cause);
	}
}
