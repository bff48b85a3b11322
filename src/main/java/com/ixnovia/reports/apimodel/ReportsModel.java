/*
 * Root of the reports model: lists the installed devices and listeners and the chains, each
 * optionally narrowed by a Filter, and creates new chains, devices, listeners, references and
 * Params. Every creation method declares both factory and visitor exceptions. Changes to what is
 * installed go through ReportsModelSetter.
 */
package com.ixnovia.reports.apimodel;

import com.ixnovia.marshalling.objects.DataObject;

public interface ReportsModel extends ReportsElement {

	public Device[] getInstalledDevices();
	
	public Device[] getInstalledDevices(Filter filter);
	
	public DeviceListener[] getInstalledListeners();

	public DeviceListener[] getInstalledListeners(Filter filter);
	
	public Chain[] getChains();

	public Chain[] getChains(Filter filter);
	
	public Chain newChain() throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	public Device newDevice() throws ReportsModelFactoryException, ReportsModelVisitorException;

	public Params newParams() throws ReportsModelFactoryException, ReportsModelVisitorException;

	/**
	 * Unlike the no-argument form, this creates Params that already hold the given DataObject.
	 */
	public Params newParams(DataObject data) throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	/**
	 * References are built from an existing Device or DeviceListener passed in by the caller.
	 */
	public DeviceRef newDeviceRef(Device device) throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	public DeviceListener newDeviceListener() throws ReportsModelFactoryException, ReportsModelVisitorException;
	
	public DeviceListenerRef newDeviceListenerRef(DeviceListener deviceListener) throws ReportsModelFactoryException, ReportsModelVisitorException;;

	
}
