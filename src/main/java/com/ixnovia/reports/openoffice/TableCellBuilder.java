/*
 * Converts a source table cell into a styled fo:table-cell appended to the hook. It then passes
 * the cell's children to the inherited iterate with the new cell as target, so nested content ends
 * up inside it.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class TableCellBuilder extends ContentBuilder
{
    public TableCellBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) throws ConversionException {
        final Element cell = DocumentHelper.createElement(new QName("table-cell", Convertor.NS_FO));
        final Style cellStyle = new TableCellStyle((Element)entry, cell, this.styles);
        cellStyle.apply();
        ((Element)hook).add(cell);
        this.iterate(entry, cell);
    }
}
