package com.ixnovia.util;

/**
 * The project's log: plain lines on the standard streams, each marked with its level.
 */
public class Log {

	/** Prints an ordinary message. */
	public static void prn(String msg) {
		System.out.println(msg);
	}

	/** Prints a debugging message. */
	public static void deb(String msg) {
		System.out.println("DEBUG: " + msg);
	}

	/** Prints a warning. */
	public static void warn(String msg) {
		System.err.println("WARNING: " + msg);
	}

	/** Prints an error message. */
	public static void err(String msg) {
		System.err.println("ERROR: " + msg);
	}

	/** Prints an error with its stack trace. */
	public static void err(Throwable t) {
		// Prefix and trace both go to standard error, since printStackTrace writes there; the
		// trace starts on the prefix's line.
		System.err.print("ERROR: ");
		t.printStackTrace();
	}
}
