/*
 * Server settings: a reports folder path and an untyped list of printers.
 */
package com.ixnovia.reports.apimodel;

import java.util.List;

public interface ServerConfig {

	public String getReportsFolder();
	
	public List getPrinters();
}
