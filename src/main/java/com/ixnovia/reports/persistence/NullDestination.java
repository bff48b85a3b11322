/*
 * Accepts parameters and report data but produces no output; blocks still accumulate in the
 * inherited buffer.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import java.util.Map;

public class NullDestination extends Destination
{
	public void setParams(Map params)
	{
	}

	public void onInitialize() throws ReportException
	{
	}

	public void onFinished() throws ReportException
	{
	}

}
