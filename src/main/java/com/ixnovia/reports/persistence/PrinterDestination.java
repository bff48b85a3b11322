/*
 * Prints the report through the store manager on a java.awt print job. onInitialize picks the
 * printer by exact name match against the available print services when the Printer parameter is
 * set. Without that parameter it uses the interactive print dialog instead. onFinished sends the
 * buffered report to that job unless cancelled.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.util.Log;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.print.PrintService;

public class PrinterDestination extends Destination
{
	public static final String PARAM_NAME_PRINTER="Printer";
    private PrinterJob pj=null;
    private String printer;

    public void setParams(Map params)
    {
        printer=(String) params.get(PARAM_NAME_PRINTER);
    }

    public void onInitialize() throws ReportException
    {
		if(isCancelled())
			return;
        if(printer!=null)
        {
            pj=PrinterJob.getPrinterJob();
            PrintService[] ps=PrinterJob.lookupPrintServices();
            for(int i=0;i<ps.length;i++)
            {
                String pname=ps[i].getName();
                if(pname.equals(printer))
                {
                    try
                    {
                        pj.setPrintService(ps[i]);
                        // The first matching service that accepts the job wins; if setting it
                        // fails, the error is logged and the loop keeps looking for another
                        // service with the same name.
                        return;
                    }
                    catch(PrinterException e){
						Log.err(e);
					}
                }
            }
            // Reached when no service name matches, or when every matching service was rejected.
            throw new ReportException("Unknown printer: "+printer.toString());
        }
        else
        {
            pj=PrinterJob.getPrinterJob();
            if(!pj.printDialog())
                throw new ReportException("Printing cancelled by operator");
        }
	}

	public void onFinished() throws ReportException
	{
		if(isCancelled())
			return;
		Log.prn("Printing to printer "+pj.getPrintService().getName());
		try
		{
        	sm.print(new ByteArrayInputStream(output.toByteArray()),pj);
		}
		catch(Exception e)
		{
			throw new ReportException(e);
		}
	}

}
