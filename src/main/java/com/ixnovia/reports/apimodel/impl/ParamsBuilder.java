/*
 * Builds the Params bean for a params element while the model is read from XML: it creates new
 * params through the model and marks their underlying ParamsImpl with the parent property
 * "params".
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public class ParamsBuilder extends BeanBuilder {
	@Override
	public Object createBean(ReportsModel model, Stack stack,
			String namespaceURI, String localName, String qName,
			Attributes atts, ReportsModelFactory factory)
			throws ReportsModelFactoryException, ReportsModelVisitorException {
		Params params = model.newParams();
		// The cast expects newParams to return params backed by a ParamsImpl.
		ParamsImpl impl = (ParamsImpl) params.getRealObject();
		impl.setParentProperty("params");
		return params;
	}

}
