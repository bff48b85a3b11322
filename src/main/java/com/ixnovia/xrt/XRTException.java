package com.ixnovia.xrt;

/**
 * Thrown when an XRT template cannot be processed.
 */
public class XRTException extends Exception {

	public XRTException(String message) {
		super(message);
	}

	/**
	 * Throwable then takes the cause's toString as this exception's message.
	 */
	public XRTException(Throwable cause) {
		super(cause);
	}
}
