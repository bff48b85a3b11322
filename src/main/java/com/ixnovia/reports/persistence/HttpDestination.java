/*
 * Sends the finished report into the servlet response passed as the HTTPResponse parameter. The
 * response output stream is obtained at initialization, and blocks are buffered by the base class.
 * onFinished converts the whole buffer through the store manager and flushes it, unless the run
 * was cancelled.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class HttpDestination extends Destination
{
    public static final String PARAM_NAME_HTTP_RESPONSE = "HTTPResponse";
    protected HttpServletResponse response;
    protected OutputStream os;

    public void setParams(Map params)
    {
        response = (HttpServletResponse)params.get(PARAM_NAME_HTTP_RESPONSE);
    }

    public void onInitialize() throws ReportException
    {
        try
        {
            os = response.getOutputStream();
        }
        catch(Exception e)
        {
            throw new ReportException(e);
        }
    }

    public void onFinished() throws ReportException
    {
				Log.prn("Sending to  HttpResponse.");			
		    if(isCancelled())
		    	return;
		    try
		    {
		        sm.save(new ByteArrayInputStream(output.toByteArray()), os);
						// Flushed but not closed here; the stream comes from the servlet response.
						os.flush();
		    }
		    catch(Exception e)
		    {
		    	throw new ReportException(e);
		    }
    }
}
