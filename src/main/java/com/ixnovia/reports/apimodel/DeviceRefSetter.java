/*
 * Points a device reference at another Device or replaces its Params.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceRefSetter extends ReportsElementSetter {
	
	public void setReference(Device device) throws SetterException;

	public void setParams(Params params) throws SetterException;
}
