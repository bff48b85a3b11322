/*
 * Converts a source row into an fo:table-row appended to the hook and fills it from the row's
 * children through the inherited iterate.
 */
package com.ixnovia.reports.openoffice;

import com.ixnovia.xrt.process.Processor;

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
        // The factory is queried with the new row while it is still empty and unattached, so its
        // answers cannot depend on the row's contents or position.
        row.addAttribute(Processor.XRT_REPEATABLE_ATTR, String.valueOf(factory.isRepeatable(row)));
        row.addAttribute(Processor.XRT_INVOLVE_ATTR, String.valueOf(factory.isInvolved(row)));
        ((Element)hook).add(row);
        this.iterate(entry, row);
    }
}
