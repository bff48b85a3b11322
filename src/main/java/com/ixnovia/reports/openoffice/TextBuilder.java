/*
 * Copies the text of the source node into a new text node appended to the hook element, with no
 * style applied.
 */
package com.ixnovia.reports.openoffice;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;

public class TextBuilder extends ContentBuilder
{
    public TextBuilder(ContentBuilderFactory factory, Styles styles) {
        super(factory, styles);
    }

    @Override
    public void construct(Node entry, Node hook) {
        final Text text = DocumentHelper.createText(entry.getText());
        ((Element)hook).add(text);
    }
}
