/*
 * Thrown by ReportsElement.getSetter when no setter can be provided; ImmutableElementException is
 * the other failure that method declares.
 */
package com.ixnovia.reports.apimodel;

public class SetterNotAvailableException extends Exception {

	public SetterNotAvailableException() {
	}

	public SetterNotAvailableException(String arg0) {
		super(arg0);
	}

	public SetterNotAvailableException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SetterNotAvailableException(Throwable arg0) {
		super(arg0);
	}

}
