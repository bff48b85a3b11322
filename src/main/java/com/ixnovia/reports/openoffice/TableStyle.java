/*
 * Sets width and table-layout on an fo:table from the source's table:style-name.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class TableStyle extends Style
{
    public TableStyle(Element source, Element target, Styles styles) {
        super(source, target, styles);
    }

    @Override
    protected String getStyleAttribute() {
        return "table:style-name";
    }

    @Override
    protected String getDefaultProperty(QName propertyAttr) {
        // table-layout falls back to fixed when neither the style chain nor the paragraph default
        // sets it, while width falls back to empty and is then omitted.
        if ("table-layout".equals(propertyAttr.getName())) {
            return "fixed";
        }
        return "";
    }

    @Override
    public void setProperties() {
        this.addTableProperty(new QName("width", Convertor.NS_FO));
        this.addTableProperty(new QName("table-layout", Convertor.NS_FO));
    }
}
