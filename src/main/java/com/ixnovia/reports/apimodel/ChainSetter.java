/*
 * Changes a chain: adds device references, inserts one at a given position or removes one, and
 * sets the storage filter; each call may fail with SetterException.
 */
package com.ixnovia.reports.apimodel;

public interface ChainSetter extends ReportsElementSetter {
	
	public void addDeviceReference(DeviceRef device) throws SetterException;

	public void insertDeviceReference(int pos, DeviceRef device) throws SetterException;

	public void removeDeviceReference(DeviceRef device) throws SetterException;
	
	public void setStorageFilter(String storageFilter) throws SetterException;
}
