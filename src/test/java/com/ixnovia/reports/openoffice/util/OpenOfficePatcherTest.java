/*
 * Checks that OpenOfficePatcher writes a socket connection URL with the given port into the
 * Setup.xml found at the installation's 1.0 config path, keeps the other settings, and refuses an
 * installation folder without that file.
 */
package com.ixnovia.reports.openoffice.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenOfficePatcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void patchesTheConnectionUrlWithThePort() throws Exception {
		File install = tmp.newFolder("office");
		File config = new File(install, OpenOfficePatcher.CONFIG_PATH_1_0);
		// Creates whatever folders the config path holds, so the file can be written at that spot.
		config.getParentFile().mkdirs();
		FileWriter w = new FileWriter(config);
		// The connection URL starts empty; the locale is there to show that untouched settings
		// survive the patch.
		w.write("<Setup><Office><ooSetupConnectionURL/><ooSetupLocale>en</ooSetupLocale></Office></Setup>");
		w.close();

		new OpenOfficePatcher(install.getPath(), 8100).patch();

		String patched = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// The port passed to the constructor, 8100, appears inside the socket URL; the patched
		// text is the failure message.
		assertTrue(patched, patched.contains(
				"<ooSetupConnectionURL>socket,host=localhost,port=8100;urp;StarOffice.NamingService</ooSetupConnectionURL>"));
		assertTrue(patched.contains("<ooSetupLocale>en</ooSetupLocale>"));
	}

	@Test
	public void refusesAnInstallationWithoutTheConfig() throws Exception {
		File install = tmp.newFolder("empty");
		try {
			new OpenOfficePatcher(install.getPath()).patch();
			fail("patched a folder without Setup.xml");
		} catch (IllegalStateException e) {
			// The message names the missing Setup.xml file.
			assertTrue(e.getMessage().contains("Setup.xml' doesn't exist"));
		}
	}
}
