package com.ixnovia.metadata;

/**
 * Metadata of ten strings. The type URI tells what kind of value an object is, the location URI
 * where it sits in its data object. As a pattern for a search, null fields match anything.
 */
public class DefaultMetadata implements Metadata {

	private String name;
	private String description;
	private String hint;
	private String iconUri;
	private String category;
	private String editorUri;
	private String typeUri;
	private String defaultValue;
	private String constraints;
	private String locationUri;

	public DefaultMetadata(String name, String description, String hint, String iconUri,
			String category, String editorUri, String typeUri, String defaultValue,
			String constraints, String locationUri) {
		this.name = name;
		this.description = description;
		this.hint = hint;
		this.iconUri = iconUri;
		this.category = category;
		this.editorUri = editorUri;
		this.typeUri = typeUri;
		this.defaultValue = defaultValue;
		this.constraints = constraints;
		this.locationUri = locationUri;
	}

	public String getName() {
		return name;
	}

	public String getLocationUri() {
		return locationUri;
	}

	/**
	 * True when the other is a DefaultMetadata whose fields equal every non-null field of this
	 * one.
	 */
	public boolean matches(Object other) {
		if (!(other instanceof DefaultMetadata))
			return false;
		DefaultMetadata m = (DefaultMetadata) other;
		// A null field of this pattern matches anything; for example a pattern with only
		// locationUri "a" matches any metadata whose locationUri is "a".
		return match(name, m.name) && match(description, m.description) && match(hint, m.hint)
				&& match(iconUri, m.iconUri) && match(category, m.category)
				&& match(editorUri, m.editorUri) && match(typeUri, m.typeUri)
				&& match(defaultValue, m.defaultValue) && match(constraints, m.constraints)
				&& match(locationUri, m.locationUri);
	}

	private static boolean match(String pattern, String value) {
		// A non-null pattern never matches a null value.
		return pattern == null || pattern.equals(value);
	}
}
