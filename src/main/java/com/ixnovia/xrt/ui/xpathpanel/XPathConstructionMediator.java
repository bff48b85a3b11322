/*
 * Source of XPath construction events that registers and removes listeners.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public interface XPathConstructionMediator
{
	public void addXPathConstructionListener(XPathConstructionListener listener);

	public void removeListener(XPathConstructionListener listener);
}
