package com.ixnovia.xrt.process;

import java.io.Serializable;

import org.jaxen.Function;
import org.jaxen.FunctionContext;
import org.jaxen.UnresolvableException;
import org.jaxen.XPath;

/**
 * Function context installed on one XPath, answering from the xrt context's function library
 * first, then the context it replaced.
 */
class FuncCtx implements FunctionContext, Serializable {
	/**
	 * Transient: a deserialized copy holds neither field.
	 */
	private final transient FunctionContext parentCtx;
	private final transient XPathFunctionLibrary library;

	public FuncCtx(XRTContext xrtCtx, XPath xpath) {
		this.library = xrtCtx.getFunctionLibrary();
		// chain to the previous function context and install this one
		this.parentCtx = xpath.getFunctionContext();
		xpath.setFunctionContext(this);
	}

	public Function getFunction(String ns, String prefix, String name) throws UnresolvableException {
		// The library is asked first, so its functions shadow same-named ones of the replaced
		// context.
		Function f = library.getFunction(ns, prefix, name);
		if (f != null) return f;
		return parentCtx.getFunction(ns, prefix, name);
	}
}
