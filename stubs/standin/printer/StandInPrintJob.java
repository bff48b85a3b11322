/*
 * Each print call runs a new PostScript stream job that writes a new temporary .ps file and takes
 * the listeners registered here; getAttributes gives an empty set each time, and attribute
 * listeners are ignored.
 */
package standin.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

/**
 * Stand-in for a printer's job, not the real thing: hands the document's pages to the JDK's PostScript
 * stream print service writing a new .ps file in the folder named by
 * {@link StandInPrintService#FOLDER_PROPERTY}.
 */
public class StandInPrintJob implements DocPrintJob
{
	private final PrintService service;
	private final List<PrintJobListener> listeners=new ArrayList<PrintJobListener>();

	StandInPrintJob(PrintService service)
	{
		this.service=service;
	}

	public PrintService getPrintService()
	{
		return service;
	}

	public PrintJobAttributeSet getAttributes()
	{
		return new HashPrintJobAttributeSet();
	}

	public void addPrintJobListener(PrintJobListener listener)
	{
		listeners.add(listener);
	}

	public void removePrintJobListener(PrintJobListener listener)
	{
		listeners.remove(listener);
	}

	public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
	{
		// the job's attributes never change
	}

	public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
	{
	}

	public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
	{
		File folder=new File(System.getProperty(StandInPrintService.FOLDER_PROPERTY, "."));
		try
		{
			folder.mkdirs();
			File file=File.createTempFile("job", ".ps", folder);
			try(OutputStream os=new FileOutputStream(file))
			{
				DocPrintJob job=StandInPrintService.postScript(os).createPrintJob();
				for(PrintJobListener listener: listeners)
					job.addPrintJobListener(listener);
				job.print(doc, attributes);
			}
		}
		catch(IOException e)
		{
			throw new PrintException(e);
		}
	}
}
