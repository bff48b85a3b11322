/*
 * Root element of the reports model: it holds the installed devices, device listeners and chains
 * in three lists and creates every other element type. Each new* method builds the element with
 * this model as owner and, when a proxy visitor is set, wraps it in a dynamic proxy configured by
 * that visitor; the new element is not added to any list. The lists change through setChain,
 * setDevice and setListener or through the setter from createSetter, whose methods call
 * checkReleased first. Getters return each stored element's proxy whenever this model itself has a
 * proxy object.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceListener;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Filter;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ProxyConfiguration;
import com.ixnovia.reports.apimodel.ProxyHandler;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelSetter;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReportsModelImpl extends ReportsElementImpl implements ReportsModel {

	/**
	 * Visitor that configures proxies for elements made by the new* methods; null means they are
	 * returned unwrapped. It is set at construction or through
	 * ReportsModelSetterImpl.setProxyVisitor.
	 */
	private ReportsModelVisitor proxyVisitor;

	/**
	 * ArrayLists keep insertion order and allow duplicates; remove deletes only the first element
	 * equal to the argument.
	 */
	private List chains = new ArrayList();
	private List devices = new ArrayList();
	private List listeners = new ArrayList();

	public ReportsModelImpl() {
		// A model has no parent and refers to itself as its model.
		super(null);
		this.model = this;
		this.proxyVisitor = null;
	}


	public ReportsModelImpl( ReportsModelVisitor proxyVisitor) {
		super(null);
		this.model = this;
		this.proxyVisitor = proxyVisitor;
	}

	/**
	 * @see ReportsModel#getChains()
	 */
	public Chain[] getChains() {
		// With no proxy object the stored chains are returned as they are. Once this model is
		// proxied, each chain is swapped for its own proxy object, so callers see only proxies.
		if(this.getProxyObject() == null)
			return (Chain[]) chains.toArray(new Chain[chains.size()]);
		
		List result = new ArrayList();
		for(Iterator iterator = chains.iterator(); iterator.hasNext();) {
			Chain chain = (Chain) iterator.next();
			result.add(chain.getProxyObject());
		}
		return (Chain[]) result.toArray(new Chain[result.size()]);
	}


	/**
	 * @see ReportsModel#setChain(Chain)
	 */
	public void setChain(Chain chain) {
		// Appends without a duplicate check, so adding the same chain twice lists it twice.
		chains.add(chain);
	}


	/**
	 * @see ReportsModel#removeChain(Chain)
	 */
	public void removeChain(Chain chain) {
		chains.remove(chain);
	}


	/**
	 * Gets an array of all chains object in the model. The filter
	 * parameter defines which objects are passed into the result array.
	 * @param filter the filter which defines which objects will be passed
	 * into the result array
	 * @return Chain[] array of filtered chains
	 */
	public Chain[] getChains(Filter filter) {
		List list = new ArrayList();
		// The filter is called once per chain and must not be null. It sees the same object the
		// caller gets, which is the proxy when this model is proxied. For example, with three
		// chains and a filter accepting only the second, a one-element array holding that chain
		// comes back.
		boolean proxies = getProxyObject() != null;
		Chain chain;
		for(int i = 0, count = chains.size(); i < count; i++) {
			chain = (Chain) chains.get(i);
			chain = (Chain) (proxies ? chain.getProxyObject() : chain);
			if(filter.accept(chain))
				list.add(chain);
		}
		return (Chain[]) list.toArray(new Chain[list.size()]);
	}


	public Device[] getInstalledDevices() {
		// Same proxy rule as getChains, applied to the device list.
		if(this.getProxyObject() == null)
			return (Device[]) devices.toArray(new Device[devices.size()]);
		
		List result = new ArrayList();
		for(Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Device device = (Device) iterator.next();
			result.add(device.getProxyObject());
		}
		return (Device[]) result.toArray(new Device[result.size()]);
	}


	/**
	 * Filters the listener list the same way getChains(Filter) filters chains, passing proxies to
	 * the filter when this model is proxied.
	 */
	public DeviceListener[] getInstalledListeners(Filter filter) {
		List list = new ArrayList();
		boolean isProxied = this.getProxyObject() != null;
		DeviceListener listener;
		for(int i = 0, count = listeners.size(); i < count; i++) {
			listener = (DeviceListener) listeners.get(i);
			listener = (DeviceListener) (isProxied ? listener.getProxyObject() : listener);
			if(filter.accept(listener))
				list.add(listener);
		}
		return (DeviceListener[]) list.toArray(new DeviceListener[list.size()]);
	}


	public DeviceListener[] getInstalledListeners() {
		// Same proxy rule as getChains, applied to the listener list.
		if(this.getProxyObject() == null)
			return (DeviceListener[]) listeners.toArray(new DeviceListener[listeners.size()]);
		
		List result = new ArrayList();
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			DeviceListener listener = (DeviceListener) iterator.next();
			result.add(listener.getProxyObject());
		}
		return (DeviceListener[]) result.toArray(new DeviceListener[result.size()]);
	}


	/**
	 * Appends like setChain, so repeated calls list the same device more than once.
	 */
	public void setDevice(Device device) {
		devices.add(device);
	}


	public void setListener(DeviceListener listener) {
		listeners.add(listener);
	}


	public void removeDevice(Device device) {
		// Removes the first entry equal to device; a device not in the list leaves it unchanged.
		devices.remove(device);
	}


	public Device[] getInstalledDevices(Filter filter) {
		List list = new ArrayList();
		boolean proxies = this.getProxyObject() != null;
		Device device;
		for(int i = 0, count = devices.size(); i < count; i++) {
			device = (Device) devices.get(i);
			device = (Device) (proxies ? device.getProxyObject() : device);
			if(filter.accept(device))
				list.add(device);
		}
		return (Device[]) list.toArray(new Device[list.size()]);
	}


	/**
	 * Children come back as listeners first, then devices, then chains, each group in list order.
	 * Because the getters are used, they are proxies when this model is proxied.
	 */
	public ReportsElement[] getChildren() {
		List children = new ArrayList();

		children.addAll(Arrays.asList(this.getInstalledListeners()));
		children.addAll(Arrays.asList(this.getInstalledDevices()));
		children.addAll(Arrays.asList(this.getChains()));

		return (ReportsElement[]) children.toArray(new ReportsElement[children.size()]);
	}


	public void accept(ReportsModelVisitor visitor, Object arg) throws IllegalArgumentException, ReportsModelVisitorException {
		// The visitor gets the proxy when one exists, so the calls it makes on the model pass
		// through the proxy handler; otherwise it gets this object.
		ReportsModel rm = (ReportsModel) this.getProxyObject();
		if(rm == null)
			visitor.visit(this, arg);
		else
			visitor.visit(rm, arg);
	}


	/**
	 * Tries to create a setter. The type of the new setter
	 * depends on the type of this modelElement.
	 * 
	 * @return Setter the new setter.
	 */
	protected Setter createSetter() {

		// The setter is an inner class, so its install and uninstall calls change this model's
		// lists directly.
		return new ReportsModelSetterImpl();
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newDevice()
	 */
	public Device newDevice() throws ReportsModelFactoryException, ReportsModelVisitorException {

		// The device is created with this model as owner but is not installed; callers add it with
		// setDevice or the setter's installDevice.
		Device dev = new DeviceImpl(this);

		// try to build a proxy for this object
		if(proxyVisitor != null) {
			// The visitor configures the proxy for this element, and the proxy then records itself
			// as the proxy object, the same steps the factory uses for the root model. Each new*
			// method below repeats this sequence for its own interface.
			ProxyConfiguration conf = new ProxyConfigurationImpl(Device.class, dev);
			proxyVisitor.visit(dev, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			dev = (Device) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			dev.setProxyObject(dev);
		}
		
		return dev;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newDeviceRef(com.ixnovia.reports.apimodel.Device)
	 */
	public DeviceRef newDeviceRef(Device device) throws ReportsModelFactoryException, ReportsModelVisitorException {

		// create new DeviceRef with given parent
		DeviceRef ref = new DeviceRefImpl(this, device);

		// try to build a proxy for this object
		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(DeviceRef.class, ref);
			proxyVisitor.visit(ref, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			ref = (DeviceRef) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			ref.setProxyObject(ref);
		}

		return ref;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newChain()
	 */
	public Chain newChain() throws ReportsModelFactoryException, ReportsModelVisitorException {

		Chain chain = new ChainImpl(this);

		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(Chain.class, chain);
			proxyVisitor.visit(chain, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			chain = (Chain) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			chain.setProxyObject(chain);
		}

		return chain;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newParams()
	 */
	public Params newParams() throws ReportsModelFactoryException, ReportsModelVisitorException {

		Params params = new ParamsImpl(this);

		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(Params.class, params);
			proxyVisitor.visit(params, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			params = (Params) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			params.setProxyObject(params);
		}

		return params;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newParams(com.ixnovia.marshalling.objects.DataObject)
	 */
	public Params newParams(DataObject data) throws ReportsModelFactoryException, ReportsModelVisitorException {

		// Same as newParams() except that the ParamsImpl starts with the given data object; during
		// parsing, the factory's handler sets the data later through a ParamsSetter instead.
		Params params = new ParamsImpl(this, data);

		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(Params.class, params);
			proxyVisitor.visit(params, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			params = (Params) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			params.setProxyObject(params);
		}

		return params;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newDeviceListener()
	 */
	public DeviceListener newDeviceListener() throws ReportsModelFactoryException, ReportsModelVisitorException {

		DeviceListener listener = new DeviceListenerImpl(this);

		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(DeviceListener.class, listener);
			proxyVisitor.visit(listener, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			listener = (DeviceListener) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			listener.setProxyObject(listener);
		}

		return listener;
	}


	/**
	 * @see com.ixnovia.reports.apimodel.ReportsModel#newDeviceListenerRef(
	 * com.ixnovia.reports.apimodel.DeviceListener)
	 */
	public DeviceListenerRef newDeviceListenerRef(DeviceListener listener)
	throws ReportsModelFactoryException, ReportsModelVisitorException {

		// create new DeviceListenerRef with given parent
		DeviceListenerRef ref = new DeviceListenerRefImpl(this, listener);

		// try to build a proxy for this object
		if(proxyVisitor != null) {
			ProxyConfiguration conf = new ProxyConfigurationImpl(DeviceListenerRef.class, ref);
			proxyVisitor.visit(ref, conf);

			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			ref = (DeviceListenerRef)
				Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			ref.setProxyObject(ref);
		}

		return ref;
	}


	/**
	 * Mutating view of the outer model. Each method calls checkReleased, inherited from
	 * ReportsElementSetterImpl, before it touches any list or the visitor.
	 */
	class ReportsModelSetterImpl extends ReportsElementSetterImpl implements ReportsModelSetter {

		ReportsModelSetterImpl() {

			super();
		}

		
		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#installDevice(
		 * com.ixnovia.reports.apimodel.Device)
		 */
		public void installDevice(Device device) throws SetterException {

			checkReleased();

			// This is the same list setDevice appends to, so installing one device twice lists it
			// twice.
			devices.add(device);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#uninstallDevice(
		 * com.ixnovia.reports.apimodel.Device)
		 */
		public void uninstallDevice(Device device) throws SetterException {

			checkReleased();

			// List.remove drops the first equal entry and leaves the list unchanged when the
			// device is absent.
			devices.remove(device);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#installDeviceListener(
		 * com.ixnovia.reports.apimodel.DeviceListener)
		 */
		public void installDeviceListener(DeviceListener listener) throws SetterException {

			checkReleased();

			listeners.add(listener);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#uninstallDeviceListener(
		 * com.ixnovia.reports.apimodel.DeviceListener)
		 */
		public void uninstallDeviceListener(DeviceListener listener) throws SetterException {

			checkReleased();

			listeners.remove(listener);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#installChain(
		 * com.ixnovia.reports.apimodel.Chain)
		 */
		public void installChain(Chain chain) throws SetterException {

			checkReleased();

			chains.add(chain);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#uninstallChain(
		 * com.ixnovia.reports.apimodel.Chain)
		 */
		public void uninstallChain(Chain chain) throws SetterException {

			checkReleased();

			chains.remove(chain);
		}


		/**
		 * @see com.ixnovia.reports.apimodel.ReportsModelSetter#setProxyVisitor(
		 * com.ixnovia.reports.apimodel.ReportsModelVisitor)
		 */
		public void setProxyVisitor(ReportsModelVisitor proxyVisitor) throws SetterException {

			checkReleased();

			// Replaces the visitor only for elements created afterwards; elements made earlier
			// keep whatever proxy they were given at creation.
			ReportsModelImpl.this.proxyVisitor = proxyVisitor;
		}

	}

}
