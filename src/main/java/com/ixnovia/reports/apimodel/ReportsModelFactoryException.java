/*
 * Checked exception declared by ReportsModelFactory.newReportsModel and the ReportsModel creation
 * methods; it has four standard constructors.
 */
package com.ixnovia.reports.apimodel;

public class ReportsModelFactoryException extends Exception {

	public ReportsModelFactoryException() {
		super();
	}

	public ReportsModelFactoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportsModelFactoryException(String message) {
		super(message);
	}

	public ReportsModelFactoryException(Throwable cause) {
		super(cause);
	}

}
