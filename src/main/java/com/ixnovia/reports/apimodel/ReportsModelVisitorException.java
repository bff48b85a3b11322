/*
 * Checked exception raised from visit and declared by accept, acceptChildren and the model
 * creation methods.
 */
package com.ixnovia.reports.apimodel;

public class ReportsModelVisitorException extends Exception 
{
	public ReportsModelVisitorException() 
	{
	}

	public ReportsModelVisitorException(String message) 
	{
		super(message);
	}

	public ReportsModelVisitorException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public ReportsModelVisitorException(Throwable cause) 
	{
		super(cause);
	}
}
