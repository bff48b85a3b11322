/*
 * Abstract navigator that returns the previous and next device references, plus a factory that
 * loads the concrete subclass named by a system property.
 */
package com.ixnovia.reports.apimodel;

public abstract class ReportsEditorNavigator {

	public static final String NAVIGATOR_CLASS = "com.ixnovia.reports.navigator";
	
	public static ReportsEditorNavigator newInstance() {
		String className = System.getProperty(NAVIGATOR_CLASS);
		// A missing property and an empty value both fail at once with an unchecked exception.
		if (className==null || "".equals(className)) {
			throw new RuntimeException("System property "+NAVIGATOR_CLASS+" not initialized.");
		}
		try {
			Class cls = Class.forName(className);
			// The named class must have an accessible no-argument constructor, because it is
			// loaded and created by reflection.
			Object obj = cls.newInstance();
			if (!(obj instanceof ReportsEditorNavigator)) {
				throw new RuntimeException("Class "+cls+" does not extend "+ReportsEditorNavigator.class.getName()+" abstract class.");
			}
			return (ReportsEditorNavigator)obj;
		} catch (Exception e) {
			// Every failure in the try block is rethrown unchecked, including the type-mismatch
			// RuntimeException thrown above, which gets wrapped a second time.
			throw new RuntimeException(e);
		}
	}
	
	public abstract DeviceRef getPreviousDevice();
	
	public abstract DeviceRef getNextDevice();
}
