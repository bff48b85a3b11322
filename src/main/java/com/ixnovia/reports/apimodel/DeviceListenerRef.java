/*
 * Points to one DeviceListener and carries parameters of its own.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceListenerRef extends ReportsElement {

	public DeviceListener getReferencedListener();
	
	public Params getParams() throws ReportsModelException;
}
