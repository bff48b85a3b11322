/*
 * Observer of a device: setup gives it its reference, the device and the job, and the device then
 * reports data entering and leaving.
 */
package com.ixnovia.reports.device;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.job.JobSpecification;

public interface DeviceListener
{
	void setup( DeviceListenerRef ref, Device device, JobSpecification js ) throws ReportException;
	
	void onDataIncoming( AbstractDevice src, Object data );
	
	void onDataLeaving( AbstractDevice src, Object data );
}
