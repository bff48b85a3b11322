/*
 * Base setter for model nodes that sets the name, the bundle key and the owning model.
 */
package com.ixnovia.reports.apimodel;

public interface ReportsElementSetter extends Setter {
	
    public void setName(String name) throws SetterException;
	
	public void setBundleKey(String key) throws SetterException;

	public void setModel(ReportsModel model) throws SetterException;

}
