package com.ixnovia.marshalling;

/**
 * Failure while turning objects into their XML form or back.
 */
public class MarshallingException extends Exception {

	public MarshallingException(String message) {
		super(message);
	}

	/**
	 * Wraps parser and transformer failures; the message becomes the cause's toString.
	 */
	public MarshallingException(Throwable cause) {
		super(cause);
	}
}
