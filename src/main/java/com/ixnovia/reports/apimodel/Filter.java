/*
 * Predicate that the filtered ReportsModel getters apply to model elements.
 */
package com.ixnovia.reports.apimodel;

public interface Filter {

	public boolean accept(ReportsElement element);
}
