/*
 * Checked exception for failures in creating model nodes. It offers the four usual constructor
 * forms, taking a message, a cause, both, or neither.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public class ModelNodeFactoryException extends Exception {
    public ModelNodeFactoryException() {
    }

    public ModelNodeFactoryException(String message) {
        super(message);
    }

    public ModelNodeFactoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelNodeFactoryException(Throwable cause) {
        super(cause);
    }
}
