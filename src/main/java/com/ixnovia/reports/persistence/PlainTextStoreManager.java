/*
 * Store manager that passes report data through as text, decoding the input as UTF-8 and writing
 * it with OutputStreamWriter's default charset. It reports itself appendable with an empty header
 * and footer, so file output can convert each block as it arrives. save handles the whole-buffer
 * destinations the same way. preview copies the text into a temporary repository document, while
 * cancel and print do nothing.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentActivity;
import com.ixnovia.repository.impl.local.TemporaryRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.io.Streams;

import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Store manager for plain text filter 
 *
 */
public class PlainTextStoreManager implements StoreManager
{
	
    public synchronized void cancel() throws ReportException
    {
    }	
	
    public String getDocumentExtension()
    {
        return "";
    }

    public void save(InputStream src, OutputStream os) throws ReportException
    {
		try
		{
			// An IOException is rethrown unchecked rather than as the declared ReportException;
			// appendData below does the same.
			Streams.copy(new InputStreamReader(src, "UTF-8"), new OutputStreamWriter(os));
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
    }

    public boolean isAppendable()
	{
		return true;
	}
	
	public void appendHeader(OutputStream os) throws ReportException
	{
	    //do nothing
	}
	
	public void appendFooter(OutputStream os) throws ReportException
	{
	    //do nothing
	}
	
	public void appendData(InputStream src, OutputStream os) throws ReportException
	{
		try
		{
			Streams.copy(new InputStreamReader(src, "UTF-8"), new OutputStreamWriter(os));
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
    public void print(InputStream src, PrinterJob pj) throws ReportException
    {
        //not implemented
    }	
	
    public void preview(InputStream src, int pages) throws ReportException
    {
        // copies the stream to a temporary repository document and
        // executes its write activity
        RepositoryDocument tmp;
        try
        {
        	// The temporary name is tmp followed by the current time in milliseconds, for example
        	// tmp1000.
        	tmp = TemporaryRepositoryHandler.getInstance().createDocument("tmp"+System.currentTimeMillis());
        	Streams.copy(src, tmp.getOutputStream());
        	RepositoryUtils.executeActivity(tmp, RepositoryDocumentActivity.WRITE, null);
        }
        catch(Throwable e)
        {
        	// Any failure, Errors included, is rethrown wrapped in a RuntimeException.
        	throw new RuntimeException(e);
        }
    }	
}
