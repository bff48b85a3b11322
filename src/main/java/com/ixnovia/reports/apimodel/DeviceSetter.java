/*
 * Setter for a device that changes only its class name.
 */
package com.ixnovia.reports.apimodel;

public interface DeviceSetter extends ReportsElementSetter {

	public void setClassName(String className) throws SetterException;
}
