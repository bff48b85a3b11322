package standin.container;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.job.Block;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The task scheduler host's data device, a stand-in for the application's own first device, not
 * the real thing: it reads the caller's data, the job specification's user data, taken as the
 * name of a file, and gives the whole file as one block.
 */
public class DataFileDevice extends AbstractDevice {

	private boolean done = false;

	public boolean acceptContentType(String contentType) {
		// the first device of a chain reads no other device
		return false;
	}

	public String getContentType() {
		return "text/xml";
	}

	public Block read() throws ReportException {
		if (done)
			return null;
		done = true;
		try {
			Block block = new Block(Files.readAllBytes(new File(String.valueOf(js.getUserData())).toPath()));
			fireOnDataLeaving(block);
			return block;
		} catch (IOException e) {
			throw new ReportException(e);
		}
	}
}
