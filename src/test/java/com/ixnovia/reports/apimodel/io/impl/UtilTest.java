/*
 * Checks that Util.toString renders a DOM element with its attribute and empty child as XML;
 * endsWith allows for anything written before the element.
 */
package com.ixnovia.reports.apimodel.io.impl;

import static org.junit.Assert.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.Test;

public class UtilTest {

	@Test
	public void rendersANodeThroughTheCopyStylesheet() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element elm = doc.createElement("device");
		elm.setAttribute("ref", "xslt");
		elm.appendChild(doc.createElement("object"));
		assertTrue(Util.toString(elm).endsWith("<device ref=\"xslt\"><object/></device>"));
	}
}
