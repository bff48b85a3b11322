package standin.mail;

import com.ixnovia.mail.MailerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the Mailer bean and its mail server, not the real thing: nothing is sent; each
 * message is written as a text file (recipients, subject, a blank line, the HTML body) named
 * mail-*.txt into the folder named by the system property {@link #FOLDER_PROPERTY} (the working
 * folder when unset). standin.container.Container binds its home at java:comp/env/ejb/Mailer.
 */
public class MailerBean {

	public static final String FOLDER_PROPERTY = "standin.mail.folder";

	public void ejbCreate() {
	}

	public void sendMail(String[] to, String subject, String htmlMessage) throws MailerException {
		try {
			File folder = new File(System.getProperty(FOLDER_PROPERTY, "."));
			folder.mkdirs();
			File mail = File.createTempFile("mail-", ".txt", folder);
			String text = "To: " + String.join(", ", to) + "\nSubject: " + subject + "\n\n" + htmlMessage + "\n";
			Files.write(mail.toPath(), text.getBytes("UTF-8"));
			System.out.println("mail to " + String.join(", ", to) + " written to " + mail);
		} catch (IOException e) {
			throw new MailerException("cannot write the message into " + System.getProperty(FOLDER_PROPERTY, "."), e);
		}
	}
}
