/*
 * Server configuration holding a reports folder path and the names of the print services the JVM
 * can see. Both are fixed at construction; the printer lookup runs once per instance.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.util.Log;

import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;

public class DefaultServerConfig implements ServerConfig, Serializable
{
	private final String reportsFolder;
	private final List printers;
	
	public DefaultServerConfig()
	{
		super();
		Log.deb("initializing DefaultServerConfig");
		reportsFolder ="";
		printers= lookupPrinters();
	}
	
	public DefaultServerConfig(String reportsFolder)
	{
		super();
		Log.deb("initializing DefaultServerConfig");
		this.reportsFolder = reportsFolder;
		printers= lookupPrinters();
	}
	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ServerConfig#getReportsFolder()
	 */
	public String getReportsFolder()
	{
		return reportsFolder;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ServerConfig#getPrinters()
	 */
	public List getPrinters()
	{
		return printers;
	}
	/**
	 * Returns a fixed-size list backed by the name array, one entry per print service found, in
	 * lookup order; with no services it is empty.
	 */
	protected List lookupPrinters()
	{
		 PrintService [] ps = PrinterJob.lookupPrintServices();
		 String [] printers  =new String[ps.length];
		for (int i = 0; i < ps.length; i++)
		{
			printers[i]=ps[i].getName();
			Log.deb("FOUND SERVER PRINTER:"+printers[i]);
		}
		return Arrays.asList(printers);
	}	

}
