/*
 * Creates ReportsModel instances, with or without Properties, and keeps named Object properties
 * that can be read with getProperty and checked with hasProperty.
 */
package com.ixnovia.reports.apimodel;

import java.util.Properties;

public interface ReportsModelFactory {

	public void setProperty(String name, Object value);
	
	public Object getProperty(String name);

	public boolean hasProperty(String name);
	
	public ReportsModel newReportsModel() throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	public ReportsModel newReportsModel(Properties props) throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	/**
	 * Declares the same exceptions as getting an element's Setter and then using it.
	 */
	public void setProxyVisitor(ReportsModelVisitor visitor) 
			throws SetterNotAvailableException, ImmutableElementException, SetterException;

}
