/*
 * Jaxen function that converts its first argument to a string the XPath way and resolves it
 * against the XRT context's base URL. With no base URL it returns the plain string value;
 * otherwise it returns a java.net.URL object. Missing or null arguments, an unbound context
 * variable and malformed URLs all raise FunctionCallException.
 */
package com.ixnovia.xrt.process.ri;

import com.ixnovia.xrt.process.XRTContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.UnresolvableException;
import org.jaxen.function.StringFunction;

public class UrlFunction implements Function {
	private final StringFunction stringFunction = new StringFunction();

	public Object call(Context context, List list) throws FunctionCallException {
		if (list.size() == 0) throw new FunctionCallException("A relative path or an absolute URL expected.");
		// A null argument is rejected before conversion, because string() would otherwise turn it
		// into some string value.
		if (list.get(0) == null) throw new FunctionCallException("A path is null.");

		// Delegates to Jaxen's string() so node-sets, numbers and booleans convert by XPath rules;
		// for example, a node-set yields the string value of its first node.
		Object href = stringFunction.call(context, list);

		try {
			XRTContext xrtCtx = (XRTContext)context.getVariableValue(XRTContext.NS, "xrt", XRTContext.LOCAL_NAME);
			String base = xrtCtx.getBaseUrl();
			// A relative href such as img/a.png replaces the last path segment of the base, while
			// an absolute URL ignores the base. Callers get a String in one case and a URL object
			// in the other.
			return base == null ? href : new URL(new URL(base), href.toString());
		} catch (UnresolvableException e) {
			throw new FunctionCallException(e);
		} catch (MalformedURLException e) {
			throw new FunctionCallException(e);
		}
	}
}
