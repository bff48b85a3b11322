/*
 * Creates XRTExtension instances for a Processor, identified by getID.
 */
package com.ixnovia.xrt.process;

public interface XRTExtensionFactory {
    public String getID();

    public XRTExtension create(Processor processor);
    
}
