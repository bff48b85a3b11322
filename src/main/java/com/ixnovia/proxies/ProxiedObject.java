package com.ixnovia.proxies;

/**
 * An object that may be served through a proxy: it knows its real object and the proxy in front of it.
 */
public interface ProxiedObject {

	/**
	 * The object behind the proxy, as opposed to the proxy itself.
	 */
	Object getRealObject();

	Object getProxyObject();

	void setProxyObject(Object proxy);
}
