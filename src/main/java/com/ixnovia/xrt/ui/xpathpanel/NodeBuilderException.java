/*
 * Checked exception for failures while building a tree node; PCDataBuilder.buildNode wraps any
 * error, including one thrown by its transformer, in it.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public class NodeBuilderException extends Exception
{

	public NodeBuilderException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public NodeBuilderException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public NodeBuilderException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public NodeBuilderException(Throwable cause)
	{
		super(cause);
	}
}
