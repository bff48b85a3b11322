/*
 * Builds a data object holding a document object and an array of two annotated XPath strings, then
 * checks that FindObjectVisitor.find matches objects on the non-null fields of a metadata pattern
 * and that findByLocation matches on the location URI.
 */
package com.ixnovia.marshalling.objects.impl;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.DefaultMetadata;

import org.junit.Test;

public class FindObjectVisitorTest {

	static final String USED = "http://www.ixnovia.com/reports/device/xrt/params/usedXPath/";

	/**
	 * Wraps expr in a string object annotated with alias as the first metadata field, USED as the
	 * seventh and loc/alias as the location.
	 */
	static Object xpath(String alias, String expr) {
		return AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(expr),
				new DefaultMetadata(alias, "", "", "", "", "", USED, "", "", "loc/" + alias));
	}

	@Test
	public void findsByTheNonNullFieldsOfThePatternAndByLocation() throws Exception {
		Object total = xpath("total", "/invoice/total");
		DataObject root = MarshallingUtils.newDataObject(new Object[] {
				MarshallingUtils.newDocumentObject("/t.xsl"),
				MarshallingUtils.newArrayObject(StringObject.class, 1, new Object[] { xpath("date", "/invoice/@date"), total }) });

		// The pattern sets only the name total and USED, so the date object fails on its name.
		Object[] found = FindObjectVisitor.find(root,
				new DefaultMetadata("total", null, null, null, null, null, USED, null, null, null));
		assertArrayEquals(new Object[] { total }, found);
		// The found object compares equal to its plain expression string.
		assertTrue(found[0].equals("/invoice/total"));
		assertEquals(0, FindObjectVisitor.find(root,
				new DefaultMetadata("total", null, null, null, null, null, "other", null, null, null)).length);
		// With the name left null, both objects share USED, so both match.
		assertEquals(2, FindObjectVisitor.find(root,
				new DefaultMetadata(null, null, null, null, null, null, USED, null, null, null)).length);

		assertSame(total, FindObjectVisitor.findByLocation(root, "loc/total")[0]);
		assertEquals(0, FindObjectVisitor.findByLocation(root, "loc/none").length);
	}
}
