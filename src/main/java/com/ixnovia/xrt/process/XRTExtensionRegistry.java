/*
 * Maps extension IDs to factories; load obtains the registry instance from a URLArrayScanner and
 * turns an IOException into IllegalStateException.
 */
package com.ixnovia.xrt.process;

import com.ixnovia.xeddy.kernel.impl.scanner.URLArrayScanner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XRTExtensionRegistry {
	private final Map<String,XRTExtensionFactory> map = new HashMap<String,XRTExtensionFactory>();
	public XRTExtensionRegistry(XRTExtensionFactory[] facts) {
		for (XRTExtensionFactory fact : facts) {
			// A later factory with the same ID replaces the earlier one.
			map.put(fact.getID(), fact);
		}
	}
	
	public static XRTExtensionRegistry load() {
		try {
			URLArrayScanner sc = URLArrayScanner.load("cz.i.xrt.register");
			return (XRTExtensionRegistry) sc.getInstance("cz.i.xrt.register.reg");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public XRTExtensionFactory getFactory(String id) {
		// An unknown ID gives null.
		return map.get(id);
	}

	public XRTExtensionFactory[] getExtensions() {
		return map.values().toArray(new XRTExtensionFactory[map.values().size()]);
	}
	
}
