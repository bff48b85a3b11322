/*
 * Checked exception raised when serialization is asked for before a reports model has been set;
 * its constructors pass message and cause straight to Exception.
 */
package com.ixnovia.reports.apimodel.io;

public class SerializerNotInitializedException extends Exception {

	public SerializerNotInitializedException() {
	}

	public SerializerNotInitializedException(String arg0) {
		super(arg0);
	}

	public SerializerNotInitializedException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SerializerNotInitializedException(Throwable arg0) {
		super(arg0);
	}

}
