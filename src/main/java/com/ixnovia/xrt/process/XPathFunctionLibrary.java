package com.ixnovia.xrt.process;

import org.jaxen.Function;

/**
 * Simple XPath function library interface
 *
 */
public interface XPathFunctionLibrary {

	/**
	 * Return XPath Function implementation for extension functions.  
	 *
	 * @param ns Function namespace URI
	 * @param prefix Function namespace prefix
	 * @param local_name Function local name
	 * @return Function implementation
	 */
	public Function getFunction(String ns, String prefix, String local_name);
	
}
