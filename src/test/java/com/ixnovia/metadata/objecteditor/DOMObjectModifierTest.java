/*
 * Checks DOMObjectModifier on an annotated array of two XPath strings. onChange stages the removal
 * (null) or replacement of the element the modifier was built for, and onSubmit applies it to a
 * changed copy that getObject returns. The annotations of the root and of untouched elements carry
 * over, while the original array keeps its elements.
 */
package com.ixnovia.metadata.objecteditor;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;

import org.junit.Test;

public class DOMObjectModifierTest {

	/**
	 * Metadata whose name and location URI are both location, with every other field empty.
	 */
	static DefaultMetadata at(String location) {
		return new DefaultMetadata(location, "", "", "", "", "", "", "", "", location);
	}

	static ArrayObject xpaths() throws Exception {
		Object a = AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject("/a"), at("a"));
		Object b = AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject("/b"), at("b"));
		return (ArrayObject) AnnotatedObjectFactory.annotate(
				MarshallingUtils.newArrayObject(StringObject.class, 1, new Object[] { a, b }), at("usedXPaths"));
	}

	static DefaultMetadata metadata(Object obj) {
		return (DefaultMetadata) ((Annotated) obj).getAnnotation();
	}

	@Test
	public void removesAnElementAndKeepsTheRootAnnotation() throws Exception {
		ArrayObject root = xpaths();
		DOMObjectModifier modifier = new DOMObjectModifier(root, root.getElement(0));
		// Null removes element 0 ("/a"), which leaves "/b" at index 0.
		modifier.onChange(null);
		modifier.onSubmit();
		ArrayObject changed = (ArrayObject) modifier.getObject();
		assertEquals(1, changed.getElements().length);
		assertEquals("/b", changed.getElement(0).toString());
		assertEquals("b", metadata(changed.getElement(0)).getLocationUri());
		assertEquals("usedXPaths", metadata(changed).getLocationUri());
		// The original root still holds both elements, so the modifier works on a copy.
		assertEquals(2, root.getElements().length);
		// Once the removal is submitted, a further change must throw ObjectEditorException.
		try {
			modifier.onChange("/c");
			fail();
		} catch (ObjectEditorException e) {
		}
	}

	@Test
	public void replacesAnElementAgainAndAgain() throws Exception {
		ArrayObject root = xpaths();
		DOMObjectModifier modifier = new DOMObjectModifier(root, root.getElement(1));
		modifier.onChange(MarshallingUtils.newStringObject("/c"));
		modifier.onSubmit();
		// The element already replaced at index 1 is replaced again; the last one submitted, "/d",
		// wins and keeps its own annotation.
		modifier.onChange(AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject("/d"), at("d")));
		modifier.onSubmit();
		ArrayObject changed = (ArrayObject) modifier.getObject();
		assertEquals("/a", changed.getElement(0).toString());
		assertEquals("/d", changed.getElement(1).toString());
		assertEquals("d", metadata(changed.getElement(1)).getLocationUri());
		assertEquals("/b", root.getElement(1).toString());
	}
}
