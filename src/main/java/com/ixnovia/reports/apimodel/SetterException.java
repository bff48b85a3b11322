/*
 * Checked exception thrown by each setter mutation method; it has the four standard constructor
 * forms.
 */
package com.ixnovia.reports.apimodel;

public class SetterException extends Exception {

	public SetterException() {
	}

	public SetterException(String arg0) {
		super(arg0);
	}

	public SetterException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SetterException(Throwable arg0) {
		super(arg0);
	}

}
