/*
 * Read view of a device listener: its class name and its parameters.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceListener extends ReportsElement {

	public String getClassName();
	
	public Params getParams() throws ReportsModelException;

}
