/*
 * Checked exception that ReportsElement.getSetter declares alongside SetterNotAvailableException;
 * it has the four standard Exception constructor forms.
 */
package com.ixnovia.reports.apimodel;

public class ImmutableElementException extends Exception {

	public ImmutableElementException() {
	}

	public ImmutableElementException(String arg0) {
		super(arg0);
	}

	public ImmutableElementException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ImmutableElementException(Throwable arg0) {
		super(arg0);
	}

}
