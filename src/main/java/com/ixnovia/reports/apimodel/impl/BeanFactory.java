/*
 * Maps SAX element names to builders and turns each start-element event into a model bean. newBean
 * picks the element name, finds the registered builder and lets it create the bean. It then copies
 * every XML attribute onto the bean's real object, using a setter that takes one String and is
 * found by reflection. Params beans skip that copy, and elements with no builder yield the shared
 * DUMMY sentinel.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.proxies.ProxiedObject;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;

class BeanFactory
{
    /**
     * Returned for unknown element names, so callers get a non-null placeholder instead of a bean.
     */
    public final static Object DUMMY = new Object();
    /**
     * Keys are element local or qualified names; one builder instance per key serves every call.
     */
    public static HashMap map = new HashMap();
    static
    {
	map.put("device", new DeviceBuilder());
	map.put("chain", new ChainBuilder());
	map.put("object", new ParamsBuilder());
	map.put("reports", new ReportsBuilder());
	map.put("listener", new DeviceListenerBuilder());
	
    }
    private static void setProperties(Stack st, String namespaceURI,
				      String localName, String qName, Attributes atts, Object bean)
    {
	int count = atts.getLength();
	for (int i = 0; i < count; i++)
	{

	    String attrName = null;
	    // Namespaced attributes are matched by local name and others by qualified name, the same
	    // choice newBean makes for the element name.
	    if (atts.getURI(i) != null && !atts.getURI(i).trim()
		    .equals(""))
	    {
		attrName = atts.getLocalName(i);
	    }
	    else
	    {
		attrName = atts.getQName(i);
	    }
	    String value = atts.getValue(i);
	    
	    try
	    {
		assert bean instanceof ProxiedObject;
		Object realObject = ((ProxiedObject) bean).getRealObject();
		// For example, attribute storageFilter maps to setStorageFilter(String); a missing setter
		// or a failing call is printed and the loop moves on to the next attribute.
		String setterName = "set" + attrName.substring(0, 1).toUpperCase()
		+ attrName.substring(1);
		Method setter =
		    realObject.getClass().getMethod(setterName, new Class[]{
			    String.class});
		setter.invoke(realObject, new Object[]
			      {
			    value});
	    }
	    catch (IllegalAccessException e)
	    {
		e.printStackTrace();
	    }
	    catch (InvocationTargetException e)
	    {
		e.printStackTrace();
	    }
	    catch (NoSuchMethodException e)
	    {
		e.printStackTrace();
	    }
	}
    }

    public static Object newBean(ReportsModel model, Stack st, String namespaceURI,
				 String localName, String qName, Attributes atts, ReportsModelFactory factory)
    throws ReportsModelFactoryException, ReportsModelVisitorException
    {

	String nodeName =null;
	if (namespaceURI!=null && !namespaceURI.trim().equals(""))
	{
	    nodeName =localName;
	}
	else
	{
	    nodeName =qName;
	}
	BeanBuilder builder = (BeanBuilder)map.get(nodeName);

	if (builder != null)
	{
	    Log.prn("found builder for node '"+nodeName+"'");
	    Object bean =builder.createBean(model,st,namespaceURI,localName,qName,atts,factory);

	    if (! (bean instanceof Params))
	    {
		setProperties(st,namespaceURI,localName,qName,atts,bean);
	    }
	    return bean;
	}
	else
	{
	    Log.err("no builder for node '"+nodeName+"'");
	    return DUMMY;
	}
    }
}
