/*
 * Shows the finished report as a preview instead of saving it: the page count comes from the Pages
 * parameter, and unless cancelled the buffer goes to the store manager's preview.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class PreviewDestination extends Destination
{
    public static final String PARAM_NAME_PAGES="Pages";
    protected int pages;

	public synchronized void setParams(Map params)
	{
	    // A missing or non-numeric Pages value makes Integer.parseInt throw NumberFormatException.
	    pages=Integer.parseInt((String)params.get(PARAM_NAME_PAGES));
	}

	public synchronized void onInitialize() throws ReportException
	{
	}
	
	public synchronized void onFinished() throws ReportException
	{
		Log.prn("Previewing.");
		if(isCancelled())
			return;
		sm.preview(new ByteArrayInputStream(output.toByteArray()),pages);
	}
	
	public synchronized int getPages()
	{
	    return pages;
	}
}
