/*
 * Converts a tab-stop entry into an empty fo:leader styled by TabStopStyle and appends it to the
 * hook element, applying the style before attaching it.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class TabStopBuilder extends ContentBuilder {

    public TabStopBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) {
        final Element leader = DocumentHelper.createElement(new QName("leader", Convertor.NS_FO));
        final Style tabStopStyle = new TabStopStyle((Element) entry, leader, this.styles);
        tabStopStyle.apply();
        ((Element) hook).add(leader);
    }
}
