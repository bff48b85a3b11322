package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.metadata.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks an object tree, the root first and then each child depth first, collecting the objects
 * whose metadata matches.
 */
public class FindObjectVisitor {

	private final DefaultMetadata pattern;
	private final List found = new ArrayList();

	private FindObjectVisitor(DefaultMetadata pattern) {
		this.pattern = pattern;
	}

	/**
	 * The objects whose metadata matches the pattern's non-null fields.
	 */
	public static Object[] find(Visitable root, Metadata pattern) {
		// The pattern must be a DefaultMetadata, since matching is defined there.
		FindObjectVisitor visitor = new FindObjectVisitor((DefaultMetadata) pattern);
		visitor.visit(root);
		return visitor.found.toArray();
	}

	/**
	 * The objects whose metadata has the location URI.
	 */
	public static Object[] findByLocation(Visitable root, String locationUri) {
		// Nine null fields match anything, so only the location URI is compared.
		return find(root, new DefaultMetadata(null, null, null, null, null, null, null, null, null, locationUri));
	}

	private void visit(Object obj) {
		// Checked before the children, so an object comes before any match inside it.
		if (obj instanceof Annotated && pattern.matches(((Annotated) obj).getAnnotation()))
			found.add(obj);
		// A proxy of an annotated object is Visitable when its target is, as it takes every
		// interface of the target.
		if (obj instanceof Visitable) {
			Object[] children = ((Visitable) obj).getChildren();
			for (int i = 0; i < children.length; i++)
				visit(children[i]);
		}
	}
}
