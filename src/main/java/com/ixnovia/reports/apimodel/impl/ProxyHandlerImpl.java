/*
 * Dispatches proxied method calls to one of several instances. The interface that declares the
 * method picks the instance at the same index in the configuration, and any other method goes to
 * the first instance.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ProxyConfiguration;
import com.ixnovia.reports.apimodel.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyHandlerImpl implements ProxyHandler {
	private ProxyConfiguration conf;

	public ProxyConfiguration getProxyConfiguration() {
		return this.conf;
	}

	public void setProxyConfiguration(ProxyConfiguration configuration) {
		// Instances and interfaces are matched by index, hence the equal-length check.
		if (configuration.getInstances() == null
				|| configuration.getInterfaces() == null) {
			throw new IllegalArgumentException(
					"given instances or interfaces cannot be null");
		}
		if (configuration.getInstances().length != configuration
				.getInterfaces().length) {
			throw new IllegalArgumentException(
					"given instances and interfaces must have the same length");
		}
		this.conf = configuration;
	}

	// index of the interface that is, or extends, the given class; -1 if none
	private int getInterfaceIndex(Class clazz, Class[] intf) {
		if (intf.length == 0) {
			return -1;
		}
		int ll = intf.length;
		for (int i = 0; i < ll; i++) {
			if (intf[i].equals(clazz)) {
				return i;
			}
			// A match in a superinterface still returns the top-level index i, since that is where
			// the matching instance sits.
			int ind = getInterfaceIndex(clazz, intf[i].getInterfaces());
			if (ind >= 0) {
				return i;
			}
		}
		return -1;

	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (this.conf == null) {
			throw new IllegalStateException("proxy configuration not set");
		}
		Class clazz = method.getDeclaringClass();
		int index = getInterfaceIndex(clazz, conf.getInterfaces());
		try {
		if (index > -1) {
			Object instance = conf.getInstances()[index];
			return method.invoke(instance, args);
		} else {
			// Methods from no listed interface, such as those declared by Object, go to instance
			// 0.
			return method.invoke(conf.getInstances()[0], args);
		}
		} catch (InvocationTargetException e) {
			// Unwrapped so callers see the target's own exception rather than the reflection
			// wrapper.
			throw e.getTargetException();
		}
	}

}
