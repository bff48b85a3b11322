package com.ixnovia.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads localized strings without failing: a missing bundle, key or entry gives null.
 */
public class ResourceBundleHelper {

	public static String getString(ResourceBundle rb, String key) {
		if (rb == null || key == null) return null;
		try {
			return rb.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
