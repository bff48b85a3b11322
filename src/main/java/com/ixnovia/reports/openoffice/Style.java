/*
 * Resolves OpenOffice style properties for one source element and writes them as attributes on an
 * output element. A subclass names the attribute that holds the style name and, in setProperties,
 * calls the add* helpers. Each helper resolves a value through Styles and stores it in the
 * properties map, and apply then copies the map onto the target. setProperties must run through
 * apply, because apply sets styleName first and every helper reads it.
 */
package com.ixnovia.reports.openoffice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * An abstract base class for all style classes.
 */
abstract class Style {
    protected Element source;
    protected Element target;
    protected Styles styles;
    /**
     * Keyed by property QName with String values; being a HashMap, the order in which attributes
     * reach the target does not follow the order they were added.
     */
    protected Map properties;
    protected String styleName;

    protected Style(Element source, Element target, Styles styles) {
        this.properties = new HashMap();
        this.styleName = null;
        this.source = source;
        this.target = target;
        this.styles = styles;
    }

    /**
     * Applies the appropriate properties to the underlying element.
     */
    public void apply() {
        final Node styleNameAttr = source.selectSingleNode("@" + getStyleAttribute());
        if (styleNameAttr == null) {
            // A source with no style-name attribute resolves against the style named Standard.
            styleName = "Standard";
        }
        else {
            styleName = styleNameAttr.getText();
        }

        setProperties();

        final Iterator iterator = properties.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            final String value = (String)entry.getValue();
            // Empty values, such as the empty defaults the subclasses return, produce no attribute
            // at all.
            if (!"".equals(value)) {
                // Only the local name is kept, so fo:padding becomes an unprefixed padding
                // attribute on the target.
                target.addAttribute(((QName)entry.getKey()).getName(), value);
            }
        }
    }

    /**
     * Resolution order is the named style (Styles also follows its parent-style chain), then the
     * paragraph family default, then the subclass default.
     */
    protected void addProperty(QName propertyAttr) {
        String value = styles.getProperty(this.styleName, propertyAttr);
        if (value == null) {
            value = styles.getDefaultProperty("paragraph", propertyAttr);
            if (value == null) {
                value = this.getDefaultProperty(propertyAttr);
            }
        }
        this.properties.put(propertyAttr, value);
    }

    /**
     * Stores nothing when the style chain lacks the property; neither the family nor the subclass
     * default is tried.
     */
    protected void addPropertyIfExist(QName propertyAttr) {
        String value = styles.getProperty(this.styleName, propertyAttr);
        if (value != null) {
            this.properties.put(propertyAttr, value);
        }
    }

    /**
     * Finds the style's font-name with the same fallbacks as addProperty, then reads propertyAttr
     * from that font declaration, falling back to the subclass default when the font lacks it.
     */
    protected void addFontProperty(QName propertyAttr) {
        String fontName = styles.getProperty(this.styleName, new QName("font-name", Convertor.NS_STYLE));
        if (fontName == null) {
            fontName = this.styles.getDefaultProperty("paragraph", new QName("font-name", Convertor.NS_STYLE));
            if (fontName == null) {
                fontName = this.getDefaultProperty(propertyAttr);
            }
        }
        String value = this.styles.getFontProperty(fontName, propertyAttr);
        if (value == null) {
            value = this.getDefaultProperty(propertyAttr);
        }
        value = this.adaptFontProperty(propertyAttr, value);
        this.properties.put(propertyAttr, value);
    }

    protected void addFontPropertyIfExist(QName propertyAttr) {
        String fontName = styles.getProperty(this.styleName, new QName("font-name", Convertor.NS_STYLE));
        if (fontName == null) {
            return;
        }
        String value = this.styles.getFontProperty(fontName, propertyAttr);
        if (value == null) {
            return;
        }
        value = this.adaptFontProperty(propertyAttr, value);
        this.properties.put(propertyAttr, value);
    }

    /**
     * Only fo:font-family is rewritten, by substring: a value containing Times gives Times Roman,
     * Arial gives Helvetica, Courier gives Courier, and anything else, for example Verdana, gives
     * Times Roman.
     */
    private String adaptFontProperty(QName propertyAttr, String value) {
        if (propertyAttr.getQualifiedName().equals("fo:font-family")) {
            if (value.indexOf("Times") >= 0) {
                value = "Times Roman";
            }
            else if (value.indexOf("Arial") >= 0) {
                value = "Helvetica";
            }
            else if (value.indexOf("Courier") >= 0) {
                value = "Courier";
            }
            else {
                value = "Times Roman";
            }
        }
        return value;
    }

    /**
     * Width and column-width are looked up under the style namespace but stored under the caller's
     * QName, so fo:width reads style:width and is written as width; other names such as
     * table-layout are looked up as given.
     */
    protected void addTableProperty(QName propertyAttr) {
        QName tableAttr = propertyAttr;
        if (propertyAttr.getName().equals("width")) {
            tableAttr = new QName("width", Convertor.NS_STYLE);
        }
        else if (propertyAttr.getName().equals("column-width")) {
            tableAttr = new QName("column-width", Convertor.NS_STYLE);
        }
        String value = this.styles.getProperty(this.styleName, tableAttr);
        if (value == null) {
            value = this.styles.getDefaultProperty("paragraph", tableAttr);
            if (value == null) {
                value = this.getDefaultProperty(propertyAttr);
            }
        }
        this.properties.put(propertyAttr, value);
    }

    abstract protected String getStyleAttribute();

    /**
     * Last fallback value; returning an empty string means the property is left off the target.
     */
    abstract protected String getDefaultProperty(QName propertyAttr);

    abstract public void setProperties();
}
