/*
 * Changes a ReportsModel: installs and uninstalls devices, listeners and chains as matching pairs,
 * and sets the proxy visitor; each call may fail with SetterException.
 */
package com.ixnovia.reports.apimodel;

public interface ReportsModelSetter extends ReportsElementSetter {

	public void installDevice(Device device) throws SetterException;

	public void uninstallDevice(Device device) throws SetterException;
	
	public void installDeviceListener(DeviceListener deviceListener) throws SetterException;

	public void uninstallDeviceListener(DeviceListener deviceListener) throws SetterException;
	
	public void installChain(Chain chain) throws SetterException;
	
	public void uninstallChain(Chain chain) throws SetterException;	
	
	/**
	 * Model-side counterpart of ReportsModelFactory.setProxyVisitor.
	 */
	public void setProxyVisitor(ReportsModelVisitor visitor) throws SetterException;
}
