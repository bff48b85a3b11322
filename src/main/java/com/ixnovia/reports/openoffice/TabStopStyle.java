/*
 * Styles an fo:leader so that it fills the width of a tab stop with spaces.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.Element;
import org.dom4j.QName;

public class TabStopStyle extends Style {

    public TabStopStyle(Element source, Element target, Styles styles) {
        super(source, target, styles);
    }

    @Override
    public void setProperties() {
        addTabStopProperty();
    }

    /**
     * Leader length comes from tab-stop-distance on the style chain, then the paragraph default,
     * and 2.205cm when neither has one; leader-pattern is always space, and neither value goes
     * through getDefaultProperty.
     */
    protected void addTabStopProperty() {
        final QName tabStopDistance = new QName("tab-stop-distance", Convertor.NS_STYLE);
        String value = this.styles.getProperty(this.styleName, tabStopDistance);
        if (value == null) {
            value = styles.getDefaultProperty("paragraph", tabStopDistance);
            if (value == null) {
                value = "2.205cm";
            }
        }
        properties.put(new QName("leader-pattern", Convertor.NS_FO), "space");
        properties.put(new QName("leader-length", Convertor.NS_FO), value);
    }

    @Override
    protected String getStyleAttribute() {
        return "text:style-name";
    }

    @Override
    protected String getDefaultProperty(QName propertyAttr) {
        return "";
    }
}
