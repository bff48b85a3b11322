/*
 * Use of a Device inside a chain, with its own parameters and attached listener references.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceRef extends ReportsElement {

	public Device getReferencedDevice();
	public Params getParams() throws ReportsModelException;
	public DeviceListenerRef[] getListeners() throws ReportsModelException;
}
