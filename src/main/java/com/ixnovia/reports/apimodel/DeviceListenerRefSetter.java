/*
 * Changes a listener reference: which DeviceListener it points to, and its Params.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceListenerRefSetter extends ReportsElementSetter {

	public void setReference(DeviceListener deviceListener) throws SetterException;
	
	public void setParams(Params params) throws SetterException;

}
