/*
 * Read view of a chain: its device references plus a storage filter string.
 */
package com.ixnovia.reports.apimodel;

public interface Chain extends ReportsElement {

	public DeviceRef[] getDeviceReferences();
	
	public String getStorageFilter();

}
