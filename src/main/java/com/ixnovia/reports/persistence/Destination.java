/*
 * Base class for report outputs. Report data arrives as blocks through onData and is buffered in
 * memory, and each subclass decides in onFinished how the StoreManager turns that buffer into the
 * final output. Callers set the store manager before setParams and onInitialize, since subclasses
 * read it there, then call onData once per block and onFinished at the end.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public abstract class Destination 
{
	/* Parameter keys */
	public static final String PRINCIPAL_NAME="Principal";
	public static final String SERVER_URL="ServerUrl";
	private DestEnum type;
	protected StoreManager sm=null;
	protected ByteArrayOutputStream output=new ByteArrayOutputStream();
	
	protected boolean cancelled=false;

	void setType(DestEnum type)
	{
		this.type=type;
	}
	
	public synchronized void setStoreManager(StoreManager sm)
	{
		this.sm=sm;
	}

	public abstract void setParams(Map params);

	public synchronized DestEnum getType()
	{
		return type;
	}

	public abstract void onInitialize() throws ReportException;
	public abstract void onFinished() throws ReportException;
	
	public synchronized void onData(Block block)
	{
		try
		{
			output.write(block.getData());
		}
		catch(IOException e)
		{
			// onData declares no checked exception, so the IOException declared by write(byte[])
			// is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Also forwards the cancel to the store manager when one is set; the subclasses that produce
	 * output check the flag in onFinished and skip writing.
	 */
	public synchronized void cancel() throws ReportException
	{
		cancelled=true;
		if(sm!=null)
			sm.cancel();
	}
	
	protected synchronized boolean isCancelled()
	{
		return cancelled;
	}
}
