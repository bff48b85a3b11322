/*
 * Checked exception that the launcher throws for configuration, reflection and dialog-building
 * failures, often wrapping the original cause.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public class XPathPanelLauncherException extends Exception {
    public XPathPanelLauncherException() {
    }

    public XPathPanelLauncherException(String message) {
        super(message);
    }

    public XPathPanelLauncherException(String message, Throwable cause) {
        super(message, cause);
    }

    public XPathPanelLauncherException(Throwable cause) {
        super(cause);
    }
}
