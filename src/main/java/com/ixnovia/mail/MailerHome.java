package com.ixnovia.mail;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the Mailer bean.
 */
public interface MailerHome extends EJBHome {

	/**
	 * Gives a Mailer reference through the container; a failed creation throws CreateException.
	 */
	public Mailer create() throws RemoteException, CreateException;
}
