/*
 * Models a reference to a device with its own params and an ordered list of device listener
 * references. getParams falls back to the device's params and prefers an attached proxy.
 * getChildren lists the listener refs followed by the params, and accept hands the proxy, if any,
 * to the visitor. The referenced device is transient but is written explicitly after the default
 * fields and read back in the same order. Fields can also be changed through the setter from
 * getSetter until it is released.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.DeviceRefSetter;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelException;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceRefImpl extends ReportsElementImpl implements DeviceRef,
		Serializable {
	private transient Device refDevice;
	/**
	 * Raw list of DeviceListenerRef; both setListenerRef and setDeviceRef append to it, so
	 * duplicates are kept in insertion order.
	 */
	private List listenerRefs = new ArrayList();
	private Params param;
	private String ref;

	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		ois.defaultReadObject();
		// Must read in the same order writeObject wrote: default fields first, then the device
		// object.
		this.refDevice = (Device) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		oos.writeObject(getReferencedDevice());

	}

	public DeviceRefImpl(ReportsModel model, Device device) {
		super(model);

		this.refDevice = device;
	}

	public Params getParams() throws ReportsModelException {
		try {
			// fall back to the referenced device's params when none are set
			if (param == null) {
				Device refDev = getReferencedDevice();
				// Cached in param, so the device's params stay in use after the reference changes;
				// a null device surfaces as a ReportsModelException.
				param = refDev.getParams();
			}
			Params proxy = (Params) param.getProxyObject();
			if (proxy != null) {
				return proxy;
			}
			return param;
		} catch (Exception e) {
			throw new ReportsModelException(e);
		}
	}

	public void setParams(Params params) {
		this.param = params;

	}

	public void setRef(String ref) {
		this.ref = ref;

	}

	public void setListenerRef(DeviceListenerRef listenerRef) {
		this.listenerRefs.add(listenerRef);

	}

	public DeviceListenerRef[] getListeners() throws ReportsModelException {
		if (listenerRefs == null) {
			return new DeviceListenerRef[0];
		}
		// A new array is built on each call, so changing the returned array does not change the
		// list.
		return (DeviceListenerRef[]) listenerRefs
				.toArray(new DeviceListenerRef[listenerRefs.size()]);
	}

	public Device getReferencedDevice() {
		return refDevice;
	}

	public ReportsElement[] getChildren() {
		try {
			// listener refs first, params last
			ReportsElement[] elms = new ReportsElement[listenerRefs.size() + 1];
			for (int i = 0; i < elms.length - 1; i++) {
				elms[i] = (ReportsElement) listenerRefs.get(i);
			}
			elms[elms.length - 1] = getParams();
			return elms;
		} catch (ReportsModelException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void setDeviceRef(DeviceListenerRef ref) {
		this.listenerRefs.add(ref);

	}

	public void accept(ReportsModelVisitor visitor, Object param)
			throws IllegalArgumentException, ReportsModelVisitorException {
		DeviceRef proxy = (DeviceRef) getProxyObject();
		if (proxy == null)
			visitor.visit(this, param);
		else
			visitor.visit(proxy, param);
	}

	@Override
	protected Setter createSetter() {
		return new DeviceRefSetterImpl();
	}

	class DeviceRefSetterImpl extends ReportsElementSetterImpl implements
			DeviceRefSetter {

		DeviceRefSetterImpl() {
			super();
		}

		public void setParams(Params params) throws SetterException {
			checkReleased();
			param = params;

		}

		public void setReference(Device device) throws SetterException {
			checkReleased();
			refDevice = device;

		}

	}

}
