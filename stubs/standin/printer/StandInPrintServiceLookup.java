package standin.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * Stand-in for a printer installed on the server, not the real thing: offers one print service,
 * {@link StandInPrintService}, found through META-INF/services/javax.print.PrintServiceLookup.
 */
public class StandInPrintServiceLookup extends PrintServiceLookup
{
	private final PrintService service=new StandInPrintService();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		// Attributes go unchecked, though a lookup should honour them.
		if(flavor!=null && !service.isDocFlavorSupported(flavor))
			return new PrintService[0];
		return new PrintService[] {service};
	}

	public PrintService[] getPrintServices()
	{
		return new PrintService[] {service};
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService()
	{
		return service;
	}
}
