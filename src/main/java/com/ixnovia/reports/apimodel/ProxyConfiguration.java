/*
 * Bean-style settings for building a dynamic proxy: the interfaces, the target instances and the
 * class loader to use.
 */
package com.ixnovia.reports.apimodel;

public interface ProxyConfiguration 
{
    public Class[] getInterfaces();
    public void setInterfaces(Class[] interfaces);
    public Object[] getInstances();
    public void setInstances(Object[] instances);
    public ClassLoader getProxyClassLoader();
    public void setProxyClassLoader(ClassLoader classLoader);
	
}
