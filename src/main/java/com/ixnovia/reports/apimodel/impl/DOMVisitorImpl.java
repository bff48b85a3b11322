/*
 * Builds a W3C DOM document from a reports model by visiting it. Visiting the ReportsModel creates
 * the root reports element. Each other visit creates an element, appends it to the element on top
 * of a stack, pushes it while its children are visited and pops it afterwards. The stack therefore
 * mirrors the path from the root to the node being written, so the model visit has to come first:
 * every other visit peeks at a parent the stack must already hold. getDocument returns the result
 * after the walk.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.DOMVisitor;
import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceListener;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.util.Log;

import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMVisitorImpl implements DOMVisitor
{

	/**
	 * One document per visitor instance, so each instance serves a single model walk; a document
	 * accepts only one root element.
	 */
	private Document document;
	/**
	 * Holds the open elements; its top is the parent for whatever visit comes next.
	 */
	private Stack stack;
	
	/**
	 * @throws ParserConfigurationException
	 */
	public DOMVisitorImpl() throws ParserConfigurationException
	{
		super();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();       		
		document = builder.newDocument();
		stack = new Stack();
	}


	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.Chain, java.lang.Object)
	 */
	public void visit(Chain chain, Object param) throws ReportsModelVisitorException
	{
	    Element elm = document.createElement("chain");
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    elm.setAttribute("name",chain.getName());
	    elm.setAttribute("storageFilter",chain.getStorageFilter());
		String bundleKey = chain.getBundleKey();
		// Blank or missing bundle keys are left out, so the attribute appears only when it carries
		// text.
		if (bundleKey != null && !bundleKey.trim().equals(""))
		{
			elm.setAttribute("bundleKey", chain.getBundleKey());
		}
	    Element parent  = (Element)stack.peek();
	    parent.appendChild(elm);
	    stack.push(elm);
	        // Children are written while this element is on top, so they nest inside it; the pop
	        // restores the previous parent.
	        chain.acceptChildren(this, param);
	    stack.pop();
	}


	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.Device, java.lang.Object)
	 */
	public void visit(Device aDevice, Object param) throws ReportsModelVisitorException
	{
	    Element elm = document.createElement("device");
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    elm.setAttribute("name",aDevice.getName());
		String bundleKey = aDevice.getBundleKey();
		if (bundleKey != null && !bundleKey.trim().equals(""))
		{
			elm.setAttribute("bundleKey", aDevice.getBundleKey());
		}
	    // The class attribute maps back to setClass through BeanFactory's "set" + capitalised name
	    // rule when the document is read again.
	    elm.setAttribute("class",aDevice.getClassName());
		Element parent  = (Element)stack.peek();
		parent.appendChild(elm);

		stack.push(elm);
		aDevice.acceptChildren(this, param);
		stack.pop();
	}


	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.DeviceRef, java.lang.Object)
	 */
	public void visit(DeviceRef deviceRef, Object param) throws ReportsModelVisitorException
	{
	    // A reference reuses the device tag but carries only a ref attribute with the referenced
	    // device's name, which DeviceBuilder resolves against installed devices when reading.
	    Element elm = document.createElement("device");
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    elm.setAttribute("ref",deviceRef.getReferencedDevice().getName());
		Element parent  = (Element)stack.peek();
		parent.appendChild(elm);
		stack.push(elm);
		deviceRef.acceptChildren(this, param);
		stack.pop();
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.Params, java.lang.Object)
	 */
	public void visit(Params params, Object param) throws ReportsModelVisitorException
	{
		try
		{

			Log.deb("creating params '");
		    Marshalled data = params.getData();
		    // Params serialize themselves through their marshalled data; the returned element is
		    // attached like any other, and a marshalling failure is rethrown as a visitor
		    // exception.
		    Element elm = data.marshall(document,null);
		    Element parent  = (Element)stack.peek();
			parent.appendChild(elm);

		    stack.push(elm);
		    params.acceptChildren(this, param);
		    stack.pop();
		}
		catch (MarshallingException e)
		{
			throw new ReportsModelVisitorException(e);
		}

	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.ReportsModel, java.lang.Object)
	 */
	public void visit(ReportsModel model, Object param) throws ReportsModelVisitorException
	{
	    Element elm = document.createElement("reports");

	    // The root goes onto the document itself rather than a stack entry, because the stack is
	    // empty at this point.
	    document.appendChild(elm);
	    Log.prn("starting to build reports DOM apimodel");    
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    
	    stack.push(elm);
			model.acceptChildren(this, param);
		stack.pop();
		Log.prn("finished the reports DOM apimodel build");		    
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.DeviceListener, java.lang.Object)
	 */
	public void visit(DeviceListener listener, Object param)
		throws ReportsModelVisitorException
	{
	    Element elm = document.createElement("listener");
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    elm.setAttribute("name",listener.getName());
		String bundleKey = listener.getBundleKey();
		if (bundleKey != null && !bundleKey.trim().equals(""))
		{
			elm.setAttribute("bundleKey", listener.getBundleKey());
		}
	    elm.setAttribute("class",listener.getClassName());
		Element parent  = (Element)stack.peek();
		parent.appendChild(elm);

		stack.push(elm);
		listener.acceptChildren(this, param);
		stack.pop();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.reports.apimodel.ReportsModelVisitor#visit(com.ixnovia.reports.apimodel.DeviceListenerRef, java.lang.Object)
	 */
	public void visit(DeviceListenerRef ref, Object param)
		throws ReportsModelVisitorException
	{
	    // Listener references use the listener tag with only a ref attribute, which
	    // DeviceListenerBuilder resolves when reading back.
	    Element elm = document.createElement("listener");
	    Log.deb("creating element '"+elm.getNodeName()+"'");
	    elm.setAttribute("ref",ref.getReferencedListener().getName());
		Element parent  = (Element)stack.peek();
		parent.appendChild(elm);
		stack.push(elm);
		ref.acceptChildren(this, param);
		stack.pop();
	}


	public Document getDocument()
	{
		return document;
	}
	
	

}
