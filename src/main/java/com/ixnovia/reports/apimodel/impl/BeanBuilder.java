/*
 * Abstract strategy for turning one parsed XML element into a model object; BeanFactory looks up a
 * concrete builder by element name and calls createBean with the element's start-element data.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public abstract class BeanBuilder
{
    public abstract Object createBean(ReportsModel byModel, Stack st, String namespaceURI,
            String localName, String qName, Attributes atts, ReportsModelFactory factory)
	throws ReportsModelFactoryException, ReportsModelVisitorException;
}
