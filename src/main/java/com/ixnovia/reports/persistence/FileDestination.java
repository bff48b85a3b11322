/*
 * Writes the report to a local file whose path comes from the FileName parameter, in one of two
 * modes chosen by the store manager. An appendable store manager gets the header written to a
 * fresh file in onInitialize, has each block converted and appended as it arrives, and has the
 * footer appended at finish. Otherwise the file stream is opened at initialization, blocks are
 * buffered by the base class, and the whole buffer is saved through the store manager at finish.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;
import com.ixnovia.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class FileDestination extends Destination {
    public static final String PARAM_NAME_FILE_NAME = "FileName";
    protected String fname;
    protected OutputStream os;

    public void setParams(Map params)
	{
        fname = (String) params.get(PARAM_NAME_FILE_NAME);
	}

    public void onInitialize() throws ReportException
	{
		try
		{
			if(sm.isAppendable())
			{
				Log.prn("Appending header to file " + fname);
				// Opened without append mode, so an existing file is truncated before the header
				// goes in.
				try(FileOutputStream fos = new FileOutputStream(fname))
				{
					sm.appendHeader(fos);
					fos.flush();
				}
			}
			else
				os = new BufferedOutputStream(new FileOutputStream(fname));
		}
		catch(Exception e)
		{
			throw new ReportException(e);
		}
	}
	
	public synchronized void onData(Block block)
	{
	    if(sm.isAppendable())
	    {
			Log.prn("Appending data to file " + fname);
	    	// Reopened in append mode for every block, so each block lands after the header and
	    	// the earlier blocks.
	    	try(FileOutputStream fos = new FileOutputStream(fname,true))
	    	{
	    		sm.appendData(new ByteArrayInputStream(block.getData()), fos);
				fos.flush();
	    	}
	    	catch(ReportException e)
	    	{
	    		throw new RuntimeException(e);
	    	}
	    	catch(IOException e)
	    	{
	    		throw new RuntimeException(e);
	    	}
	    }
	    else
	    	super.onData(block);
	}

	public void onFinished() throws ReportException
	{
		if(isCancelled())
		{
			try
			{
				// os is only opened in the non-appendable mode, hence the null check; a cancel
				// closes it and returns without a footer or a save.
				if(os != null)
					os.close();
			}
			catch(IOException e)
			{
				throw new ReportException(e);
			}
			return;
		}
		try
		{
		    if (sm.isAppendable())
		    {
				Log.prn("Appending a footer to the file " + fname);
				try(FileOutputStream fos = new FileOutputStream(fname,true))
				{
					sm.appendFooter(fos);
					fos.flush();
				}
		    }
		    else
		    {
				Log.prn("Serializing to the file " + fname);
				try
				{
					sm.save(new ByteArrayInputStream(output.toByteArray()), os);
					os.flush();
				}
				finally
				{
					// Closed in finally so the file handle is released even when saving fails.
					os.close();
				}
		    }

		}
		catch(Exception e)
		{
			throw new ReportException(e);
		}
	}
}
