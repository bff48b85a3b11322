/*
 * Checked exception thrown by Setter.release; it offers the four standard Exception constructor
 * forms.
 */
package com.ixnovia.reports.apimodel;

public class ReleaseSetterException extends Exception {

	public ReleaseSetterException() {
	}

	public ReleaseSetterException(String arg0) {
		super(arg0);
	}

	public ReleaseSetterException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ReleaseSetterException(Throwable arg0) {
		super(arg0);
	}

}
