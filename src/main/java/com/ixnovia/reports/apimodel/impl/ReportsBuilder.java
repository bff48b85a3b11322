/*
 * Builds the root bean when the model is read from XML by asking the factory for a new reports
 * model; the stack, names and attributes are not consulted.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public class ReportsBuilder extends BeanBuilder {
	@Override
	public Object createBean(ReportsModel model, Stack stack,
			String namespaceURI, String localName, String qName,
			Attributes atts, ReportsModelFactory factory)
			throws ReportsModelFactoryException, ReportsModelVisitorException {
		return factory.newReportsModel();
	}

}
