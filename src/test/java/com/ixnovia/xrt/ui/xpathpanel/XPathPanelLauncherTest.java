/*
 * Clears the launcher class property, then checks that newInstance fails with
 * XPathPanelLauncherException naming that property as not initialized.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class XPathPanelLauncherTest {
	@Test
	public void needsTheLauncherClassProperty() {
		System.clearProperty(XPathPanelLauncher.LAUNCHER_CLASS);
		XPathPanelLauncherException e = assertThrows(XPathPanelLauncherException.class, XPathPanelLauncher::newInstance);
		assertEquals("System property " + XPathPanelLauncher.LAUNCHER_CLASS + " not initialized.", e.getMessage());
	}
}
