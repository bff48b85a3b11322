/*
 * Keeps the converted report in memory: blocks are buffered by the base class, and onFinished runs
 * the buffer through the store manager into a byte array that getBytes returns.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

public class MemoryDestination extends Destination
{
	private byte[] bytes;
	
	public void setParams(Map params)
	{
	}

	public void onInitialize() throws ReportException
	{
	}
	
	public void onFinished() throws ReportException
	{
		if(isCancelled())
			return;
		try
		{
			Log.prn("Serializing report to memory");
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			sm.save(new ByteArrayInputStream(output.toByteArray()),os);
			os.close();
			bytes=os.toByteArray();
		}
		catch(Exception e)
		{
			throw new ReportException(e);
		}
	}

	/**
	 * Returns the memory destination contents.
	 * @return the bytes
	 */
	public byte[] getBytes()
	{
		// Stays null until onFinished has run without cancellation.
		return bytes;
	}
}
