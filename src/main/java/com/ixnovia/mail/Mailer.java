package com.ixnovia.mail;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the Mailer bean: sends HTML messages.
 */
public interface Mailer extends EJBObject {

	/**
	 * Sends the HTML message to every address in to; a failure to send comes as MailerException.
	 */
	public void sendMail(String[] to, String subject, String htmlMessage) throws RemoteException, MailerException;
}
