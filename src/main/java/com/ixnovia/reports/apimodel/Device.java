/*
 * Read view of a device: its class name and its parameters.
 */
package com.ixnovia.reports.apimodel;

public interface Device extends ReportsElement {

	public String getClassName();

	public Params getParams() throws ReportsModelException;
}
