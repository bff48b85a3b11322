/*
 * Device element naming an implementation class; it has no children. getParams loads that class by
 * name and calls its static getDefaultParams(ReportsModel) by reflection, wrapping any failure in
 * ReportsModelException. The class name can be set directly or through the setter, which checks
 * release first. Equality uses class name and name, so a proxy of an equal device also compares
 * equal.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceSetter;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelException;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.lang.reflect.Method;
import java.util.Objects;

public final class DeviceImpl extends ReportsElementImpl implements Device
{

	private String clazzName;

	public DeviceImpl(ReportsModel model)
	{
		super(model);
	}

	/**
	 * @see com.ixnovia.reports.apimodel.Device#getParams()
	 */
	public Params getParams() throws ReportsModelException
	{
		try
		{
			// A null or unknown class name, a missing static method or an exception inside it all
			// end in the catch below.
			Class clazz = Class.forName(getClassName());
			Method defParMeth = clazz.getMethod("getDefaultParams",
					new Class[] { ReportsModel.class });
			// Null receiver because getDefaultParams must be static; an instance method would fail
			// here.
			return (Params) defParMeth.invoke(null, new Object[] { this.model });
		}
		catch (Exception e)
		{
			throw new ReportsModelException(e);
		}
	}

	/**
	 * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#getChildren()
	 */
	public ReportsElement[] getChildren()
	{
		// A new empty array on each call, so visitors find no children.
		return new ReportsElement[0];
	}

	/**
	 * @see com.ixnovia.reports.apimodel.Device#getClassName()
	 */
	public String getClassName()
	{
		return this.clazzName;
	}

	/**
	 * @see com.ixnovia.reports.apimodel.Device#setClass(java.lang.String)
	 */
	public void setClass(String className)
	{
		// Reached reflectively by BeanFactory for a class attribute.
		this.clazzName = className;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsElement#accept(com.ixnovia.reports.apimodel.ReportsModelVisitor, java.lang.Object)
	 */
	public void accept(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException
	{
		// The visitor gets the proxy when one is set, matching the object callers hold.
		Device proxy= (Device)getProxyObject();
		if (proxy ==null)
		{
			visitor.visit(this,param);	
		}
		else
		{
			visitor.visit(proxy,param);
	
	    }
	}
	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#createSetter()
	 */
	protected Setter createSetter()
	{
		return new DeviceSetterImpl();
	}

	class DeviceSetterImpl extends ReportsElementSetterImpl implements DeviceSetter
	{
		DeviceSetterImpl()
		{
			super();
		}

		/**
		 * @see com.ixnovia.reports.apimodel.DeviceSetter#setClassName(java.lang.String)
		 */
		public void setClassName(String name) throws SetterException
		{
			checkReleased();
			clazzName =name;

		}

	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Device)
		{
			// Equal by class name and name; hashCode is overridden to match.
			return Objects.equals(this.clazzName, ((Device)obj).getClassName()) && Objects.equals(this.name, ((Device)obj).getName()); 
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.clazzName, this.name);
	}
	

}
