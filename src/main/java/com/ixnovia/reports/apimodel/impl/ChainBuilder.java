/*
 * Builds a new chain for a chain element by asking the model for one. It tags the underlying
 * ChainImpl with parent property "chain" and returns the model's object, which BeanFactory then
 * fills from the element's attributes.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public class ChainBuilder extends BeanBuilder
{
    public Object createBean(ReportsModel reportsModel, Stack st, String namespaceURI,
	    String localName, String qName, Attributes atts,
	    ReportsModelFactory factory) throws ReportsModelFactoryException,
	    ReportsModelVisitorException
    {

	Chain chain = reportsModel.newChain();
	ChainImpl impl =(ChainImpl) chain.getRealObject();
	impl.setParentProperty("chain");
	return chain;
    }
}
