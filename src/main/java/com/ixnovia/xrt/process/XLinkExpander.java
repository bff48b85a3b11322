/*
 * Expands template elements that carry an xrt:link attribute: accept picks them out, eval
 * evaluates the attribute as XPath to find a URL node, loads that repository document as a nested
 * template, runs a new Processor over it with the shared context and writes the output into the
 * template's parent document. Entry and hook are saved before the nested run and restored after
 * it. normalize strips xrt:link from the hook; expand and expandDefault do nothing.
 */
package com.ixnovia.xrt.process;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.xrt.XRTException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.XPath;
import org.jaxen.dom4j.Dom4jXPath;

/**
 * This is default expander that allows document interpolations and glueing
 */
public class XLinkExpander implements Expander {
	public final static QName XRT_LINK_ATTR
		= new QName("link", Processor.NS_XRT);
	
    private XRTContext ctx;
	
	public void setContext(XRTContext ctx) {
        this.ctx = ctx;	
	}

	public Result eval() throws SourceDataException {
		try {
			// fetch repository document
			Element element = (Element) ctx.getEntry();
			// eval relies on accept having returned true; without the attribute the null lookup
			// throws, and the catch below wraps that.
			String linkQuery = element.attribute(XRT_LINK_ATTR).getValue();
			XPath xp = new Dom4jXPath(linkQuery);
			// The expression runs against the template element, not the source data node, so it
			// addresses template nodes such as an attribute of the element.
			Object res = xp.evaluate(element);
			
			// resolve document path
			if (!(res instanceof List)) 
				throw new XRTException("xrt:link attribute should contain the expression returning a urlNode set."); 
			if (((List)res).isEmpty()) 
				throw new XRTException("Expression in xrt:link attribute does not points to any urlNode in the template");
			// Only the first selected node is used.
			Node urlNode = (Node) ((List)res).get(0);
			String url;
			if (urlNode.getNodeType() == Node.ATTRIBUTE_NODE)
				url = ((Attribute) urlNode).getValue();
			else if (urlNode.getNodeType() == Node.TEXT_NODE || urlNode.getNodeType() == Node.ELEMENT_NODE)
				url = urlNode.getText();
			else 
				throw new XRTException("Expression in xrt:link attribute points to unsupported urlNode ("+urlNode.getNodeTypeName()+") in the template");

			// get document model
			RepositoryDocument nestedTemplate = RepositoryController.getDocument(url);
			if (nestedTemplate == null) 
				throw new UnsupportedOperationException("document not found "+url);
			if (nestedTemplate instanceof RepositoryFolder) 
				throw new UnsupportedOperationException("folders are not supported still");
			
			return expandSingleNestedTemplate(nestedTemplate, urlNode);
		}
		catch (Exception e) {
			// Every failure, XRTException and IOException included, reaches the caller as
			// SourceDataException.
			throw new SourceDataException(e);
		}
	}

	protected Result expandSingleNestedTemplate(RepositoryDocument nestedTemplate, Node urlNode) throws IOException, DocumentException, SourceDataException, XRTException {
		// call supplemental processor
		Processor p = new Processor(ctx);
		SAXReader reader = new SAXReader();
		// Passing a Reader makes the template decoded as UTF-8 whatever encoding it declares.
		Document templateDoc = reader.read(new BufferedReader(new InputStreamReader(nestedTemplate.getInputStream(), "UTF-8")));
		// the shared context's entry and hook are where this expansion left them
		Node entry = ctx.getEntry(), hook = ctx.getHook();
		final Document output = p.start(templateDoc); 
		// Restoring right after start keeps the nested run's final entry and hook from leaking
		// into the caller's expansion.
		ctx.setEntry(entry);
		ctx.setHook(hook);
	
		// write nested template output to a new document in the parent
		writeDocument(output, nestedTemplate.getParentDocument().createDocument(generateName(urlNode.getText())).getOutputStream());
		
		// The result is the nested output; it has no audit, so the expansion is done.
		return new Result() {
			public boolean isAuditReady() { return false; }
			public int getProductionSize() { return 0; }
			public Object getResult() { return output; }
			public void resetAudit() {}
			public Result.ProductivityMode getProductivityMode() { return Result.ProductivityMode.NOT_SPECIFIED; }
		};
	}

	/**
	 * Names the nested template's output after the template: "a/b.xrt" gives "b.out.xml".
	 */
	private String generateName(String templatePath) {
		// With no slash lastIndexOf gives -1 and the whole path is kept; a name like ".hidden" has
		// its dot at 0, so it stays whole: ".hidden.out.xml".
		String name = templatePath.substring(templatePath.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot > 0 ? name.substring(0, dot) : name) + ".out.xml";
	}

	private void writeDocument(Document doc, OutputStream os) throws IOException {
		OutputFormat format = OutputFormat.createCompactFormat();
		// The compact format would trim text; turning that off keeps the whitespace of text nodes.
		format.setTrimText(false);
		format.setEncoding("UTF-8");
		XMLWriter xwriter = new XMLWriter(os, format);
		xwriter.write(doc);
		xwriter.close();
	}
	
	public boolean accept() {
		Node node = ctx.getEntry();
		// Only elements can carry xrt:link; attribute and text entries are refused.
		if (node.getNodeType() != Node.ELEMENT_NODE) return false;
		Attribute attr = ((Element)node).attribute(XRT_LINK_ATTR);
		return attr != null;
	}

	public void normalize() {
		Element hook = (Element) ctx.getHook();

        Attribute attr = hook.attribute(XRT_LINK_ATTR);
        assert attr != null : "shouldn't be called if there is not xrt:link attribute";
        // The attribute is removed from the hook, so the output loses it while the template keeps
        // it.
        hook.remove(attr);
	}

	public void expand(Result result) throws XRTException {
	}

	public void expandDefault() {
	}
	
}
