/*
 * Gets the mediator, compiled XPath, path and display text when an XPath is built or discarded.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import org.jaxen.XPath;

public interface XPathConstructionListener
{
	void xPathConstructed(XPathConstructionMediator selector, XPath xpath, String path, String xpathView);

	void xPathDiscarded(XPathConstructionMediator selector, XPath xpath, String path, String xpathView);
}
