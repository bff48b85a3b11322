/*
 * Every capability query is answered by the JDK's PostScript stream service over a stream that
 * discards its output, while each job from createPrintJob gets its own PostScript stream service
 * over a file.
 */
package standin.printer;

import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for a printer, not the real thing: each job is written as a PostScript file by the JDK's
 * PostScript stream print service into the folder named by the system property {@link #FOLDER_PROPERTY}
 * (the working folder when unset). What it can print is what that stream service can.
 */
public class StandInPrintService implements PrintService
{
	public static final String NAME="Stand-in Printer";
	public static final String FOLDER_PROPERTY="standin.printer.folder";
	static final String POSTSCRIPT="application/postscript";

	/** The JDK's PostScript service over no stream, asked what the printer supports. */
	private final StreamPrintService postScript=postScript(OutputStream.nullOutputStream());
	/**
	 * Holds only the printer name and the accepting-jobs state, so getAttribute gives null for any
	 * other category, and getAttributes returns a copy.
	 */
	private final PrintServiceAttributeSet attributes=new HashPrintServiceAttributeSet();

	public StandInPrintService()
	{
		attributes.add(new PrinterName(NAME, null));
		attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
	}

	static StreamPrintService postScript(OutputStream os)
	{
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			POSTSCRIPT)[0].getPrintService(os);
	}

	public String getName()
	{
		return NAME;
	}

	public DocPrintJob createPrintJob()
	{
		return new StandInPrintJob(this);
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
	{
		// the printer's attributes never change
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
	{
	}

	public PrintServiceAttributeSet getAttributes()
	{
		return new HashPrintServiceAttributeSet(attributes);
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
	{
		return category.cast(attributes.get(category));
	}

	public DocFlavor[] getSupportedDocFlavors()
	{
		return postScript.getSupportedDocFlavors();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor)
	{
		return postScript.isDocFlavorSupported(flavor);
	}

	public Class<?>[] getSupportedAttributeCategories()
	{
		return postScript.getSupportedAttributeCategories();
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
	{
		return postScript.isAttributeCategorySupported(category);
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category)
	{
		return postScript.getDefaultAttributeValue(category);
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
		AttributeSet attributes)
	{
		return postScript.getSupportedAttributeValues(category, flavor, attributes);
	}

	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes)
	{
		return postScript.isAttributeValueSupported(attrval, flavor, attributes);
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
	{
		return postScript.getUnsupportedAttributes(flavor, attributes);
	}

	public ServiceUIFactory getServiceUIFactory()
	{
		return null;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof StandInPrintService;
	}

	public int hashCode()
	{
		return NAME.hashCode();
	}

	public String toString()
	{
		return NAME;
	}
}
