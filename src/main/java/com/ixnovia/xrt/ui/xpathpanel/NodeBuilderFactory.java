package com.ixnovia.xrt.ui.xpathpanel;

import com.ixnovia.util.Log;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDOutput;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Factory of node builders whose implementation is chosen by a <code>System</code> property
 */
public abstract class NodeBuilderFactory
{
	/**
	 * System property holding the fully qualified name of a NodeBuilderFactory subclass to use
	 * instead of the default.
	 */
	public static final String FACTORY_CLASS_KEY = "com.ixnovia.xrt.ui.dtd.NodeBuilderFactory";

	/**
	 * Cached on first getInstance call; later changes to the system property have no effect once
	 * this is set.
	 */
	public static NodeBuilderFactory instance;

	/**
	 * Gets the instance of the NodeBuilerFactory. it looks up <code>FACTORY_CLASS_KEY</code> in
	 * system property to look for Node Builder Factory implementation, if none is found, return a
	 * default instance.
	 * @return the instance of the <code>NodeBuilderFactory</code>
	 */
	public static NodeBuilderFactory getInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// There is no synchronization, so concurrent first calls may each create an instance and
		// the last assignment wins.
		if (instance != null)
		{
			return instance;
		}

		String factCls = System.getProperty(FACTORY_CLASS_KEY);
		// With the property unset, the package default implementation is used.
		if (factCls == null)
		{
			instance = new NodeBuilderFactoryImpl();
			return instance;
		}

		Class clazz = Class.forName(factCls);
		// The named class must be a NodeBuilderFactory subclass with a public no-argument
		// constructor, or this cast or newInstance fails.
		instance = (NodeBuilderFactory)clazz.newInstance();
		return instance;
	}

	/**
	 * Helper method to what the specified DTDOutput looks like in its textual format.
	 * @param item - DTDOutput item to be printed
	 * @return string format of the DTDOutput
	 */
	public static String getOutput(final DTDOutput item)
	{
		StringWriter sw = new StringWriter();
		PrintWriter printer = new PrintWriter(sw);
		try
		{
			// On an IOException the error is logged and an empty string is returned, so callers
			// never receive null from this method.
			item.write(printer);
			return sw.toString();
		}
		catch (IOException e)
		{
			Log.err(e);
			return "";
		}
	}

	/**
	 * Factory method for creating a node builder for the specified model object (e.g. DTD,
	 * DTDElement, DTDAny, DTDName ...). No transformer is associated with new node builder.
	 * @param nodeModel - reference where the tree node being build is defined. E.g for an
	 * Attribute, the DTD or the element it is defined inside is passed into this method.
	 * @param modelObj - content model from which new node is constructed.
	 * @return instance of node builder appropriate for tree node build this model object.
	 * @throws BuilderNotFoundException is throw in the event that there is no node builder capable
	 * of building the model object.
	 */
	public abstract NodeBuilder newBuilder(DTD nodeModel, Object modelObj) throws BuilderNotFoundException;

	/**
	 * Factory method for creating a node builder for the specified model object (e.g. DTD,
	 * DTDElement, DTDAny, DTDName ...). The node builder has associated with it a transformer
	 * which it can utilize to construct the tree node's user object.
	 * @param nodeModel - reference where the tree node being build is defined. E.g for an
	 * Attribute, the DTD or the element it is defined inside is passed into this method.
	 * @param modelObj - content model from which new node is constructed.
	 * @param factory - transformer associated with the this node builder instance
	 * @return instance of node builder appropriate for tree node build this model object.
	 * @throws BuilderNotFoundException is throw in the event that there is no node builder capable
	 * of building the model object.
	 */
	public abstract NodeBuilder newBuilder(DTD nodeModel, Object modelObj, NodeTransformer factory) throws BuilderNotFoundException;
}
