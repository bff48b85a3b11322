/*
 * Checks that a server config for "reports" lists the print service named below.
 */
package com.ixnovia.reports.apimodel.impl;

import static org.junit.Assert.*;

import org.junit.Test;

public class DefaultServerConfigTest {

	@Test
	public void listsThePrintServices() {
		assertTrue(new DefaultServerConfig("reports").getPrinters().contains("Stand-in Printer"));
	}
}
