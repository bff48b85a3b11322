/*
 * Stores the report in the repository like its superclass, then mails a link to it. setParams
 * names the document after the current time plus the store manager's extension, so the store
 * manager must be set first. It also builds the link URL from the server URL, principal and that
 * name. onFinished saves the document, then looks up the mailer EJB through JNDI and sends an HTML
 * message.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.mail.Mailer;
import com.ixnovia.mail.MailerException;
import com.ixnovia.mail.MailerHome;
import com.ixnovia.reports.ReportException;

import java.util.Map;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EmailDestination extends RepositoryDestination {
	final String MAILER_REF="java:comp/env/ejb/Mailer";
	String to;
	String from;
	String subject;
	String intro;
	String url;

	public static final String MAIL_FROM="MailFrom";
	public static final String MAIL_TO="MailTo";
	public static final String MAIL_SUBJECT="MailSubject";
	public static final String MAIL_INTRO="MailIntro";

	public void setParams(Map params)
	{
		// For example, at time 1000 with extension rtf the document name is 1000.rtf.
		String name=""+System.currentTimeMillis()+"."+sm.getDocumentExtension();
		params.put(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME,name);
		// Put into params before the superclass reads them, so RepositoryDestination takes it as
		// the document name and any caller-supplied name is replaced.
		super.setParams(params);
		to=(String) params.get(MAIL_TO);
		from=(String) params.get(MAIL_FROM);
		subject=(String) params.get(MAIL_SUBJECT);
		intro=(String) params.get(MAIL_INTRO);
		url=params.get(SERVER_URL)+"/home/"+principal+"/reports/"+dname;
	}

    public void onInitialize() throws ReportException
    {
		super.onInitialize();
    }

    public void onFinished() throws ReportException
    {
		super.onFinished();
		try
		{
		    InitialContext initial=new InitialContext();
		    Object objref = initial.lookup(MAILER_REF);
		    MailerHome home = (MailerHome)PortableRemoteObject.narrow(objref, MailerHome.class);
			Mailer mailer=home.create();
			// The body is the intro text, a line break, and an anchor pointing at the stored
			// report.
			String link="<a href='"+url+"'>report</a>";
			String msg=intro+"<br>"+link;
			mailer.sendMail(new String[]{to},subject,msg);
		}
		catch(MailerException mex)
		{
			throw new ReportException(mex);
		}
		catch(Exception ex)
		{
			throw new ReportException(ex);
		}
	}

	

}
