/*
 * Holds what a proxy needs: the interfaces, the instances serving them, matched by index, and a
 * class loader that defaults to the thread's context loader.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ProxyConfiguration;

public class ProxyConfigurationImpl implements ProxyConfiguration {

	private Class[] interfaces;
	private Object[] instances;
	private ClassLoader cl;
	private Object instance;
	private Class inteface;

	public ProxyConfigurationImpl(Class intf, Object instance) {
		super();
		this.inteface = intf;
		this.instance = instance;
		this.interfaces = new Class[] { intf };
		this.instances = new Object[] { instance };
	}

	public Class[] getInterfaces() {
		return interfaces;

	}

	// the primary interface always stays at index 0
	public void setInterfaces(Class[] intf) {
		// For example [A, B] becomes [primary, A, B]; setInstances shifts the same way, so
		// equal-length inputs keep both arrays aligned.
		this.interfaces = new Class[intf.length + 1];
		System.arraycopy(intf, 0, interfaces, 1, intf.length);
		this.interfaces[0] = inteface;
	}

	public Object[] getInstances() {
		return instances;

	}

	// the primary instance always stays at index 0
	public void setInstances(Object[] insts) {
		this.instances = new Object[insts.length + 1];
		System.arraycopy(insts, 0, instances, 1, insts.length);
		this.instances[0] = instance;

	}

	public ClassLoader getProxyClassLoader() {
		// Resolved at each call for as long as no loader has been set.
		if (cl == null) {
			return Thread.currentThread().getContextClassLoader();
		}
		return cl;
	}

	public void setProxyClassLoader(ClassLoader cl) {
		this.cl = cl;
	}

}
