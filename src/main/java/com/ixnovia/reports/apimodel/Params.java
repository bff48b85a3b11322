/*
 * Parameter set of a model element, held as one DataObject.
 */
package com.ixnovia.reports.apimodel;

import com.ixnovia.marshalling.objects.DataObject;

public interface Params extends ReportsElement {

	public DataObject getData();
}
