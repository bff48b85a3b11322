/*
 * Accepts a reports element only when its name equals the given name exactly, compared
 * case-sensitively with String.equals.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Filter;
import com.ixnovia.reports.apimodel.ReportsElement;

class NameFilter implements Filter {
    private String name;

    public NameFilter(String name) {
        this.name = name;
    }

    public boolean accept(ReportsElement element) {
        if (element.getName().equals(name)) {
            return true;
        }
        return false;
    }
}
