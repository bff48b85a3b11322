/*
 * Resolves XPath variables for one compiled Jaxen expression: a lookup tries the context's
 * bindings map first, then two built-in xrt names, then whatever variable context the expression
 * had before this one was installed.
 */
package com.ixnovia.xrt.process;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.jaxen.XPath;

class VarCtx implements VariableContext, Serializable {
	private final transient VariableContext parentCtx;
	private final Map bindings;
	private final transient XRTContext xrtCtx;
	private final Locale locale;
	
	public VarCtx(XRTContext xrtCtx, XPath xpath) {
		this.xrtCtx = xrtCtx;
		this.bindings = xrtCtx.getBindings();
		this.locale = this.xrtCtx.getSourceData().getLocale();
		// chain to the previous variable context and install this one
		this.parentCtx = xpath.getVariableContext();
		xpath.setVariableContext(this);
	}

	/* (non-Javadoc)
	 * @see org.jaxen.VariableContext#getVariableValue(java.lang.String, java.lang.String, java.lang.String)
	 */
	public Object getVariableValue(String ns, String prefix, String name) throws UnresolvableException {
		// Bindings are keyed by namespace URI followed directly by local name, so the prefix plays
		// no part; a key bound to null falls through to the later checks.
		Object o = bindings.get(ns+name);
		if (o != null) return o;
		if (Processor.NS_XRT.getURI().equals(ns) && XRTContext.LOCAL_NAME.equals(name))
			return xrtCtx;
		if (Processor.NS_XRT.getURI().equals(ns) && "locale".equals(name))
			return locale;
		
		return parentCtx != null ? parentCtx.getVariableValue(ns, prefix, name) : null;
	}

}
