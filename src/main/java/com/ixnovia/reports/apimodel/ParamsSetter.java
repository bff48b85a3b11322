/*
 * Replaces the DataObject of a Params; it extends plain Setter, not ReportsElementSetter.
 */
package com.ixnovia.reports.apimodel;

import com.ixnovia.marshalling.objects.DataObject;

public interface ParamsSetter extends Setter {
	
	public void setData(DataObject data) throws SetterException;

}
