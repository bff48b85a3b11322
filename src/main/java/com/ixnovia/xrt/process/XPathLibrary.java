package com.ixnovia.xrt.process;

/**
 * Simple XPath library interface
 *
 */
public interface XPathLibrary {

	/**
	 * Return XPath expression assigned to XPath alias. 
	 * @param alias XPath alias
	 * @return XPath expression, or null if the alias is unknown
	 */
	public String getExpression(String alias);
	
}
