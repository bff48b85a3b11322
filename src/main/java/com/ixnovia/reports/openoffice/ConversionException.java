package com.ixnovia.reports.openoffice;

/**
 * This exception is thrown when there is an error while 
 * converting open office format into xrf.
 *
 */
public class ConversionException extends Exception
{

	/**
	 * Carries only a message, with no wrapped cause.
	 */
	public ConversionException(String descr)
	{
		super(descr);
	}
}
