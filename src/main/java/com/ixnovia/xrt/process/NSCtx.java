/*
 * Resolves XPath namespace prefixes for a Jaxen expression, installing itself as that expression's
 * namespace context when constructed; lookup tries the processing context's namespace stack, then
 * the source document's root element, then the replaced context.
 */
package com.ixnovia.xrt.process;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.Namespace;
import org.jaxen.NamespaceContext;
import org.jaxen.XPath;

class NSCtx implements NamespaceContext, Serializable {

	private final transient JaxenSourceData jsd;
	private final transient NamespaceContext parent;
	private transient XRTContext xrtContext;

	public NSCtx(XRTContext xrtContext, XPath xpath,
			JaxenSourceData jsd) {
		this.xrtContext = xrtContext;
		this.jsd = jsd;

		// Keep the replaced context first, because unresolved prefixes are delegated to it.
		parent = xpath.getNamespaceContext();
		xpath.setNamespaceContext(this);
	}

	public String translateNamespacePrefixToUri(String prefix) {
		// The empty prefix maps to no namespace.
		if ("".equals(prefix)) {
			return null;
		}

		Namespace ns = xrtContext.getNamespaceStack()
				.getNamespaceForPrefix(prefix);
		if (ns == null) {
			// check if there is a mapping in the source document root element
			Document doc = (Document) jsd.getNode();
			ns = doc.getRootElement().getNamespaceForPrefix(prefix);
			if (ns != null) {
				return ns.getURI();
			} else {
				String uri = parent.translateNamespacePrefixToUri(prefix);
				// If nothing maps it, the prefix stands as its own URI, e.g. unmapped "foo" yields
				// "foo".
				if (uri == null) {
					// fall back to the prefix itself
					uri = prefix;
				} 
				return uri;
			}
		} else {
			return ns.getURI();
		}

	}
}
