/*
 * Converts a source table into an fo:table. The table's own style is applied first. Each
 * table-column child then becomes one or more fo:table-column elements, and an fo:table-body
 * receives the header rows followed by every table-row. The columns are added before the body, the
 * order XSL-FO requires inside fo:table.
 */
package com.ixnovia.reports.openoffice;

import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class TableBuilder extends ContentBuilder
{
    public TableBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) throws ConversionException
    {
        final Element table = DocumentHelper.createElement(new QName("table", Convertor.NS_FO));

        final Style tableStyle = new TableStyle((Element)entry, table, this.styles);
        tableStyle.apply();

        ((Element)hook).add(table);

        final List columns = ((Element)entry).elements("table-column");
        ContentBuilder builder = new TableColumnBuilder(factory, styles);
        for (Iterator columnIterator = columns.iterator(); columnIterator.hasNext();) {
            final Element column = (Element)columnIterator.next();
            builder.construct(column, table);
        }

        final Element body = DocumentHelper.createElement(new QName("table-body", Convertor.NS_FO));
        table.add(body);
        // Header rows get no separate fo:table-header; they are passed to the inherited iterate
        // with the body as target, so they land ahead of the ordinary rows.
        final Element header = ((Element)entry).element("table-header-rows");
        if (header != null) {
            this.iterate(header, body);
        }
        final List rows = ((Element)entry).elements("table-row");
        builder = new TableRowBuilder(factory, styles);
        for (Iterator rowIterator = rows.iterator(); rowIterator.hasNext();) {
            final Element row = (Element)rowIterator.next();
            builder.construct(row, body);
        }
    }
}
