/*
 * Sets column-width on an fo:table-column from the style:column-width of the source's
 * table:style-name, leaving the attribute off when no value is found.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class TableColumnStyle extends Style
{
    public TableColumnStyle(Element source, Element target, Styles styles) {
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

    @Override
    public void setProperties() {
        this.addTableProperty(new QName("column-width", Convertor.NS_FO));
    }
}
