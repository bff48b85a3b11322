/*
 * Gives an fo:table-cell its padding and border attributes, taken from the source's
 * table:style-name.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class TableCellStyle extends Style
{

    public TableCellStyle(Element source, Element target, Styles styles) {
        super(source, target, styles);
    }

    @Override
    protected String getStyleAttribute() {
        return "table:style-name";
    }

    @Override
    protected String getDefaultProperty(QName propertyAttr) {
        return "";
    }

    /**
     * Each property goes through addProperty, whose last fallback here is the empty string, so
     * sides with no value in the style chain or paragraph default get no attribute.
     */
    @Override
    public void setProperties() {
        this.addProperty(new QName("padding", Convertor.NS_FO));
        this.addProperty(new QName("border", Convertor.NS_FO));
        this.addProperty(new QName("border-left", Convertor.NS_FO));
        this.addProperty(new QName("border-right", Convertor.NS_FO));
        this.addProperty(new QName("border-top", Convertor.NS_FO));
        this.addProperty(new QName("border-bottom", Convertor.NS_FO));
    }
}
