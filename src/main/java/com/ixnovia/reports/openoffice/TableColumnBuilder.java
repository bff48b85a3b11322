/*
 * Expands one source table column into as many fo:table-column elements as number-columns-repeated
 * asks for, or into one when that attribute is absent.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class TableColumnBuilder extends ContentBuilder
{
    public TableColumnBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) throws ConversionException {
        final Attribute colNumAttr = ((Element)entry).attribute(new QName("number-columns-repeated", Convertor.NS_TABLE));
        int colNum = 1;
        if (colNumAttr != null) {
            // Integer.decode also reads hex and leading-zero octal, so 010 gives 8; a value of 0
            // or below adds no column, and a non-number throws NumberFormatException.
            colNum = Integer.decode(colNumAttr.getValue());
        }
        for (int index = 0; index < colNum; ++index) {
            final Element column = DocumentHelper.createElement(new QName("table-column", Convertor.NS_FO));
            // Each copy is styled afresh from the same entry, so repeated columns all get the same
            // width.
            final Style columnStyle = new TableColumnStyle((Element)entry, column, this.styles);
            columnStyle.apply();
            ((Element)hook).add(column);
            this.iterate(entry, column);
        }
    }
}
