/*
 * Lets an application open the XPath dialog without knowing the concrete setup. A subclass named
 * in a system property supplies the DTD, name transformer and optional root element. launch then
 * passes these to XPathPanel.showAsDialog.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import com.wutka.dtd.DTD;

import javax.swing.JFrame;

public abstract class XPathPanelLauncher {
    public static final String LAUNCHER_CLASS = "com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher.class";

    /**
     * Loads the class named by the property and calls its no-arg constructor. Any failure,
     * including the type check below, comes out as an XPathPanelLauncherException wrapping the
     * original.
     */
    public static XPathPanelLauncher newInstance() throws XPathPanelLauncherException {
        String className = System.getProperty(LAUNCHER_CLASS);
        if(className == null || "".equals(className)) throw new XPathPanelLauncherException("System property " + LAUNCHER_CLASS + " not initialized.");
        try {
            Class clazz = Class.forName(className);
            Object inst = clazz.newInstance();
            if(!(inst instanceof XPathPanelLauncher)) throw new XPathPanelLauncherException("Class " + clazz + " does not extend " + XPathPanelLauncher.class.getName() + " abstract class.");
            return (XPathPanelLauncher) inst;
        } catch (Exception e) {
            throw new XPathPanelLauncherException(e);
        }
    }

    public void launch(JFrame parentFrame, String documentURI, XPathConstructionListener listener) throws XPathPanelLauncherException {
        try {
            // A null root element opens the dialog over the whole DTD; otherwise the tree starts
            // at that element.
            if(getRootElement() == null) XPathPanel.showAsDialog(documentURI, getDTD(), getNodeNameTransformer(), parentFrame, listener);
            else XPathPanel.showAsDialog(documentURI, getDTD(), getNodeNameTransformer(), getRootElement(), parentFrame, listener);
        } catch (Exception e) {
            throw new XPathPanelLauncherException(e);
        }
    }

    protected abstract DTD getDTD() throws XPathPanelLauncherException;

    protected abstract NodeNameTransformer getNodeNameTransformer() throws XPathPanelLauncherException;

    /**
     * Null means no root element; a non-null name must be declared in the DTD.
     */
    protected abstract String getRootElement() throws XPathPanelLauncherException;
}
