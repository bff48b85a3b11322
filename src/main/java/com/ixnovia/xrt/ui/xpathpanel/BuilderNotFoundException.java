package com.ixnovia.xrt.ui.xpathpanel;

/**
 * Thrown by a node builder factory when no builder can handle a DTD model object.
 */
public class BuilderNotFoundException extends NodeBuilderException
{
	/**
	 * Being a NodeBuilderException, it is caught by handlers of that too.
	 */
	public BuilderNotFoundException(String message)
	{
		super(message);
	}
}
