package com.ixnovia.mail;

/**
 * Thrown when a message cannot be sent.
 */
public class MailerException extends Exception {

	/**
	 * Keeps the underlying failure as the cause, so callers see where sending failed.
	 */
	public MailerException(String message, Throwable cause) {
		super(message, cause);
	}
}
