/*
 * Setter for a device listener that changes only its class name.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceListenerSetter extends ReportsElementSetter {

	public void setClassName(String className) throws SetterException;
}
