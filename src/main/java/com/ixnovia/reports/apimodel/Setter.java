/*
 * Base of every setter; release ends its use and may fail.
 */
package com.ixnovia.reports.apimodel;

public interface Setter {

	public void release() throws ReleaseSetterException;
}
