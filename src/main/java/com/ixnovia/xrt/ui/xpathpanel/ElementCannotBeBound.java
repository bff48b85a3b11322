/*
 * Checked exception raised when ElementRefNode cannot fill in a referenced element, either because
 * the name has no declaration in the DTD or because building its children failed.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public class ElementCannotBeBound extends Exception {
    public ElementCannotBeBound() {
    }

    public ElementCannotBeBound(String message) {
        super(message);
    }

    public ElementCannotBeBound(String message, Throwable cause) {
        super(message, cause);
    }

    public ElementCannotBeBound(Throwable cause) {
        super(cause);
    }
}
