package com.ixnovia.reports.openoffice;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

/**
 * The document read is handled through this class. It acts as a proxy to
 * the document styles and content so their properties
 * can be easily accessed. It also provides output style configuration.
 */
public class Styles
{
    public static final String AUTOMATIC_STYLES_XPATH =
        "/office:document-content/office:automatic-styles/style:style";
    public static final String AUTOMATIC_STYLES_IN_STYLES_XPATH =
        "/office:document-styles/office:automatic-styles/style:style";
    public static final String STYLES_STYLES_XPATH =
        "/office:document-styles/office:styles/style:style";
    public static final String STYLES_DEFAULT_XPATH =
        "/office:document-styles/office:styles/style:default-style";
    public static final String STYLES_FONT_XPATH =
        "/office:document-styles/office:font-decls/style:font-decl";
    public static final String CONTENT_FONT_XPATH =
        "/office:document-content/office:font-decls/style:font-decl";

    /**
     * Source document for common styles, page masters, master pages, default styles and font
     * declarations.
     */
    protected Document styles;
    protected Document content;
    /**
     * When true, automatic styles are looked up in the content document; when false, in the
     * automatic styles of the styles document.
     */
    protected boolean useContentStyles = true;

    public void useContentStyles(boolean useContentStyles) {
        this.useContentStyles = useContentStyles;
    }

    protected Styles(Document content, Document styles) {
        this.styles = styles;
        this.content = content;
    }

    /**
     * @return  The page master nodes.
     */
    public List getPageMasters() {
        return styles.selectNodes(
            "/office:document-styles/office:automatic-styles/style:page-master"
        );
    }

    /**
     * The index is a 1-based XPath position, so 1 selects the first master page. A master page
     * with that index must exist, since the result is dereferenced without a null check.
     */
    public String getPageMasterName(int pageMaster) {
        String q = "/office:document-styles/office:master-styles/style:master-page[";
        q = q + pageMaster;
        q = q + "]/@style:page-master-name";
        return ((Attribute)styles.selectSingleNode(q)).getValue();
    }

    /**
     * Returns null when there is no matching master page or it has no header.
     */
    public Element getMasterPageHeader(int masterPage) {
        String q = "office:document-styles/office:master-styles/style:master-page[";
        q = q + masterPage;
        q = q + "]/style:header";
        return (Element)styles.selectSingleNode(q);
    }

    /**
     * Returns null when there is no matching master page or it has no footer.
     */
    public Element getMasterPageFooter(int masterPage) {
        String q = "office:document-styles/office:master-styles/style:master-page[";
        q = q + masterPage;
        q = q + "]/style:footer";
        return (Element)styles.selectSingleNode(q);
    }

    /**
     * Selects the first node under the path whose style:name equals the given
     * name, passing the name as an XPath variable rather than as query text.
     */
    private Node selectByStyleName(Document document, String path, String name) {
        // Because the name is bound as a variable, quotes or brackets in a style name cannot
        // change the query. String.valueOf turns a null name into the text "null".
        final XPath xpath = document.createXPath(path + "[@style:name=$name]");
        final SimpleVariableContext variables = new SimpleVariableContext();
        variables.setVariableValue("name", String.valueOf(name));
        xpath.setVariableContext(variables);
        return xpath.selectSingleNode(document);
    }

    /**
     * Retrieves a style property.
     * @param style         The style name.
     * @param propertyAttr  The property name as a qualified object with
     *                      namespace and name.
     * @return              The property value.
     */
    public String getProperty(String style, QName propertyAttr) {
        // Lookup order: first automatic styles (chosen by useContentStyles), then common styles.
        // If the style does not set the property, the parent-style-name chain is followed. Returns
        // null when a style is missing or the chain ends without the property.
        Node styleElement = null;
        if (useContentStyles) {
            styleElement = selectByStyleName(content, AUTOMATIC_STYLES_XPATH, style);
        }
        else {
            styleElement = selectByStyleName(styles, AUTOMATIC_STYLES_IN_STYLES_XPATH, style);
        }
        if (styleElement == null) {
            styleElement = selectByStyleName(styles, STYLES_STYLES_XPATH, style);
            if (styleElement == null) {
                return null;
            }
        }

        Node propAttr = styleElement.selectSingleNode(
            "style:properties/@" + propertyAttr.getQualifiedName()
        );
        if (propAttr != null) {
            return propAttr.getText();
        }

        Node parentStyle = styleElement.selectSingleNode("@style:parent-style-name");
        if (parentStyle == null) {
            return null;
        }
        return getProperty(parentStyle.getText(), propertyAttr);
    }

    /**
     * Retrieves a default style property.
     * @param family        Specifies the style family for which we're trying to
     *                      retrieve the default property.
     * @param propertyAttr  The property name as a qualified object with
     *                      namespace and name.
     * @return              The property value.
     */
    public String getDefaultProperty(String family, QName propertyAttr) {
        // Reads only the default style of the given family, with no parent inheritance.
        Node styleElement = styles.selectSingleNode(STYLES_DEFAULT_XPATH +
            "[@style:family='" + family + "']");
        if (styleElement == null) {
            return null;
        }

        Node propAttr = styleElement.selectSingleNode(
            "style:properties/@" + propertyAttr.getQualifiedName()
        );
        if (propAttr == null) {
            return null;
        }
        return propAttr.getText();
    }

    /**
     * Extracts font information.
     * @param fontName      The name of the font to retrieve.
     * @param propertyAttr  The property name as a qualified object with
     *                      namespace and name.
     * @return              The property value, or a null value if the font or
     *                      the property is not found.
     */
    public String getFontProperty(String fontName, QName propertyAttr) {
        // Font declarations in the content document take precedence over those in the styles
        // document.
        Node fontElement = selectByStyleName(content, CONTENT_FONT_XPATH, fontName);
        if (fontElement == null) {
            fontElement = selectByStyleName(styles, STYLES_FONT_XPATH, fontName);
            if (fontElement == null) {
                return null;
            }
        }

        // Font properties are attributes on font-decl itself, not under style:properties.
        Node propAttr = fontElement.selectSingleNode("@" + propertyAttr.getQualifiedName());
        if (propAttr == null) {
            return null;
        }
        return propAttr.getText();
    }
}
