package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class TableRowBuilder extends ContentBuilder
{
    public TableRowBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) throws ConversionException {
        final Element row = DocumentHelper.createElement(new QName("table-row", Convertor.NS_FO));
        ((Element)hook).add(row);
        this.iterate(entry, row);
    }
}
