/*
 * Checked exception that carries either a message or a wrapped cause exception.
 */
package com.ixnovia.reports;

public class ReportException extends Exception {

	public ReportException(String msg) {
		super(msg);
	}
	
	public ReportException(Exception e) {
		super(e);
	}

}
