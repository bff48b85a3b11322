/*
 * Reflection InvocationHandler that takes its interfaces, instances and class loader from a
 * ProxyConfiguration.
 */
package com.ixnovia.reports.apimodel;

import java.lang.reflect.InvocationHandler;

public interface ProxyHandler extends InvocationHandler 
{
    public void setProxyConfiguration(ProxyConfiguration proxyConfiguration);
    public ProxyConfiguration getProxyConfiguration();
}
