/*
 * Contract for a report device: set up once from its reference and job, optionally linked to an
 * input device, matched by content type, observed by listeners, and producing Blocks through read.
 */
package com.ixnovia.reports.device;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;

public interface Device
{
	void setup( DeviceRef ref, JobSpecification js ) throws ReportException;
	
	void setInputDevice( AbstractDevice d );
	
	AbstractDevice getInputDevice();
	
	boolean acceptContentType( String contentType );
	
	void addDeviceListener( DeviceListener listener );
	
	void removeDeviceListener( DeviceListener listener );
	
	String getContentType();
	
	Block read() throws ReportException;
}
