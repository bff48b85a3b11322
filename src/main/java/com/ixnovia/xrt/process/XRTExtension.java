package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XRTException;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Basic interface for extensions. 
 */

public interface XRTExtension {

	/**
	 * This is callback for XRT processor. If returned value is null, no expander processes current node and 
	 * processor continues to scan process with next element
	 * @param elem Element to transform
	 * @return Transformed node or null
	 */
	public Node transform(Element elem) throws XRTException; 
	
}
