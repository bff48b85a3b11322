/*
 * Listener element that, like a device, names an implementation class and has no children. It
 * reports default parameters by reflectively calling that class's static
 * getDefaultParams(ReportsModel). Changes go through setClass or through the setter from
 * createSetter, which calls checkReleased first. accept passes the proxy to the visitor when one
 * exists. equals treats the listener as equal only to itself or to a proxy whose real object is
 * this same instance.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.proxies.ProxiedObject;
import com.ixnovia.reports.apimodel.DeviceListener;
import com.ixnovia.reports.apimodel.DeviceListenerSetter;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelException;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.lang.reflect.Method;

public class DeviceListenerImpl extends ReportsElementImpl implements DeviceListener
{
    /**
     * Set by setClass, which BeanFactory reaches for a class attribute, or by the setter; until
     * then it is null and getParams fails.
     */
    private String clazzName;

    public DeviceListenerImpl(ReportsModel model)
    {
        super(model);
    }    
    /* (non-Javadoc)
     * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#createSetter()
     */
    protected Setter createSetter()
    {
        return new DeviceListenerSetterImpl();
    }

    /* (non-Javadoc)
     * @see com.ixnovia.reports.apimodel.ReportsElement#accept(com.ixnovia.reports.apimodel.ReportsModelVisitor, java.lang.Object)
     */
    public void accept(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException
    {
        DeviceListener proxy= (DeviceListener)getProxyObject();
        if (proxy ==null)
        {
            visitor.visit(this,param);        
        }
        else
        {
            visitor.visit(proxy,param);
        
        }
    }

    /**
     * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#getChildren()
     */
    public ReportsElement[] getChildren()
    {
        return new ReportsElement[0];
    }

    /**
     * @see com.ixnovia.reports.apimodel.DeviceListener#getParams()
     */
    public Params getParams() throws ReportsModelException
    {
        try
        {
            // Any failure, whether a null or unknown class, no static getDefaultParams taking a
            // ReportsModel, or an exception inside it, is wrapped in ReportsModelException.
            Class clazz = Class.forName(getClassName());
            Method defParMeth = clazz.getMethod("getDefaultParams",
                    new Class[] { ReportsModel.class });
            // Null receiver because getDefaultParams is called as a static method.
            return (Params) defParMeth.invoke(null, new Object[] { this.model });
        }
        catch (Exception e)
        {
            throw new ReportsModelException(e);
        }
    }

	/**
	 * @see com.ixnovia.reports.apimodel.DeviceListener#getClassName()
	 */
	public String getClassName()
	{
		return this.clazzName;
	}

	/**
	 * @see com.ixnovia.reports.apimodel.DeviceListener#setClass(java.lang.String)
	 */
	public void setClass(String className)
	{
		this.clazzName = className;
	}

    class DeviceListenerSetterImpl extends ReportsElementSetterImpl implements DeviceListenerSetter
    {
        DeviceListenerSetterImpl()
        {
            super();
        }

        /**
         * @see com.ixnovia.reports.apimodel.DeviceListenerSetter#setClassName(java.lang.String)
         */
        public void setClassName(String name) throws SetterException
        {
            checkReleased();
            clazzName =name;

        }
    }
    /* (non-Javadoc)
     * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Unwraps a proxy, so comparing with the proxy of this same listener gives true; otherwise
        // identity decides, unlike DeviceImpl's name-based equality.
        if (obj instanceof ProxiedObject)
        {
            return this == ((ProxiedObject)obj).getRealObject();
        }
        else
        {
            return this == obj;    
        }
    }
    
}
