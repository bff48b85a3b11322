/*
 * Turns a DTD model object into a short display label.
 */
package com.ixnovia.xrt.ui.xpathpanel;

public interface NodeNameTransformer
{
	String transformName(Object model);
}
