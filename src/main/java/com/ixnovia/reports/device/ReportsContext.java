/*
 * Holds a job and the report's parameters, both set once in the constructor; no method replaces
 * them.
 */
package com.ixnovia.reports.device;

import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.job.JobEJB;

public class ReportsContext
{
	/**
	 * Related job.
	 */
	private JobEJB job;
	
	/**
	 * Parameters to this report.
	 */
	private Params  params;
	
	public ReportsContext( JobEJB job, Params params )
	{
		this.job    = job;
		this.params = params;
	}
	
	public JobEJB getJob()
	{
		return job;
	}
	
	public Params getParams()
	{
		return params;
	}
}
