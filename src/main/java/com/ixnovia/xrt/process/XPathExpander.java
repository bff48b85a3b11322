/*
 * Evaluates XPath queries against the current source data node and writes the results into the
 * output. accept takes element entries with xrt:select and attribute values wrapped in {}, [] or
 * ][; eval strips the wrapper or reads xrt:select, resolves {alias} through the XPath library,
 * compiles and caches the expression per query text, and wraps the result with its audit and
 * production mode. expand appends results to the hook or to xrt:target nodes, or stores them in a
 * variable; normalize removes xrt:select and xrt:target from the hook.
 */
package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XPathAudit;
import com.ixnovia.xrt.XRTException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.jaxen.JaxenException;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.jaxen.XPath;
import org.jaxen.dom4j.Dom4jXPath;

/**
 * Evaluates XPath expressions given in xrt:select or in attribute values delimited by
 * {}, [] or ][ and assigns the result to the hook or to the nodes selected by xrt:target.
 */
public class XPathExpander implements Expander {
	public final static QName XRT_SELECT_ATTR
		= new QName("select", Processor.NS_XRT);
	public final static QName XRT_TARGET_ATTR
		= new QName("target", Processor.NS_XRT);

	/**
	 * Compiled expressions keyed by the final query text; each keeps the variable, function and
	 * namespace contexts built from the context current when it was first compiled.
	 */
	private final Map queryCache = new HashMap();
	private XRTContext ctx;
	/**
	 * When true, selected attribute nodes reach element hooks as text instead of as copied
	 * attribute nodes.
	 */
	private boolean attributesAsStrings = true;
	/**
	 * Gates expandDefault, which uses an element's own text as the result.
	 */
	private boolean useElementTextAsDefaultValue = true;
	
	/**
	 * Allocate XPathExpander
	 * @param attributesAsStrings false=copy rather than share attribute nodes
	 */
	public XPathExpander(boolean attributesAsStrings) {
		this.attributesAsStrings = attributesAsStrings;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.xrt.process.Expander#setContext(com.ixnovia.xrt.process.XRTContext)
	 */
	public void setContext(XRTContext ctx) {
		this.ctx = ctx;	
	}

    public XRTContext getContext()
    {
        return ctx;
    }
    
	public boolean isUseElementTextAsDefaultValue() {
		return useElementTextAsDefaultValue;
	}

	public void setUseElementTextAsDefaultValue(
			boolean useElementTextAsDefaultValue) {
		this.useElementTextAsDefaultValue = useElementTextAsDefaultValue;
	}

	/**
	 * Resolve XPath or XPath alias. XPath alias must be delimited by curly
	 * brackets.
	 * @param preExpr XPath or XPath alias.
	 * @param xpl XPath library used to resolve aliases. If it is unset and alias used SourceDataException is thrown. 
	 * @return Expanded XPath for preExpr
	 */
	private String getExpr(String preExpr, XPathLibrary xpl) throws SourceDataException {
		// Example: "{total}" is looked up as alias "total" in the library; "count(x)" passes
		// through unchanged.
		if (preExpr.startsWith("{") && preExpr.endsWith("}")) {
			if (xpl == null) {
				throw new SourceDataException("Cannot resolve XPath alias "+preExpr+" because no XPath library is set.");
			}
			String expr = xpl.getExpression(preExpr.substring(1,preExpr.length()-1));
			if (expr == null) {
				throw new SourceDataException("Cannot find query expression for XPath alias "+preExpr+".");
			}
			return expr;
		}
		return preExpr;
	}
	
	public Result eval() throws SourceDataException {
		try {
			String query;
			Node entry = ctx.getEntry();
			if (entry.getNodeType() == Node.ATTRIBUTE_NODE) {
				String val = ((Attribute) entry).getValue();
				// The first and last characters are the delimiters, so "[name]" yields "name";
				// accept ensures at least three characters.
				query = getExpr(val.substring(1, val.length()-1), ctx.getXPathLibrary());
			} 
			else {
				Element element = (Element) entry;
				Attribute select = element.attribute(XRT_SELECT_ATTR);
				query = getExpr(select.getValue(), ctx.getXPathLibrary());
			}
			
			// The cast ties this expander to Jaxen-based source data; a ClassCastException here is
			// not wrapped.
			JaxenSourceData jsd = (JaxenSourceData)ctx.getSourceData();
			
			// get required XPath from query cache
			XPath xpath;
			if (queryCache.containsKey(query)) {
				xpath = (XPath) queryCache.get(query);
			} 
			else {
				xpath = jsd.getXPath(query);
				
				// bindings in this context
				new VarCtx(getContext(), xpath);
				new FuncCtx(getContext(), xpath);
				new NSCtx(getContext(),xpath,jsd);
				
				queryCache.put(query, xpath);
			}
			
			// The query runs against the current source data node, not against the template entry.
			Object res = xpath.evaluate(jsd.getNode());
			
			// An xrt:product value other than true or false, in any letter case, leaves prodMode
			// null.
			Result.ProductivityMode prodMode = null;
			if (ctx.getEntry().getNodeType() == Node.ELEMENT_NODE) {
				Attribute productAttr = ((Element)ctx.getEntry()).attribute(Processor.XRT_PRODUCT_ATTR); 
				if (productAttr == null) {
					prodMode = Result.ProductivityMode.NOT_SPECIFIED;
				}
				else if ("false".equalsIgnoreCase(productAttr.getValue())) {
					prodMode = Result.ProductivityMode.SUPRESS_PRODUCTION;
				}
				else if ("true".equalsIgnoreCase(productAttr.getValue())) {
					prodMode = Result.ProductivityMode.FORCE_PRODUCTION;
				}
			}
			   
			  else if (ctx.getEntry().getNodeType() == Node.ATTRIBUTE_NODE) 
			  {
			    
			    String val = ((Attribute) entry).getValue();
			    // The opening delimiter sets the mode: "{x}" default, "[x]" forced, "]x["
			    // suppressed production.
			    if (val.charAt(0) == '{') 
			    {
				prodMode = Result.ProductivityMode.NOT_SPECIFIED;
			    }
			    else if (val.charAt(0) == '[') 
			    {
				prodMode = Result.ProductivityMode.FORCE_PRODUCTION;
			    }
			    else if (val.charAt(0) == ']') 
			    {
				prodMode = Result.ProductivityMode.SUPRESS_PRODUCTION;
			    }
			  }

			
			// The audit is read from the expression's variable context, so the xrt audit variable
			// must resolve there.
			return new XPathResult(res, xpath.getVariableContext(), prodMode);
		}
		catch (JaxenException e) {
			throw new SourceDataException(e);
		}
	}
	
	/**
	 * Evaluates a caller-supplied query with the same alias resolution and cache as eval(); its
	 * result carries a null production mode.
	 */
	public Result eval(String query) throws SourceDataException {
		try {
			// support for selector aliases
			query = getExpr(query, ctx.getXPathLibrary());
			JaxenSourceData jsd = (JaxenSourceData)ctx.getSourceData();
			
			// get required XPath from query cache
			XPath xpath;
			if (queryCache.containsKey(query)) {
				xpath = (XPath) queryCache.get(query);
			} 
			else {
				xpath = jsd.getXPath(query);
				
				// bindings in this context
				new VarCtx(getContext(), xpath);
				new FuncCtx(getContext(), xpath);
				new NSCtx(getContext(),xpath,jsd);
				
				queryCache.put(query, xpath);
			}
			
			Object res = xpath.evaluate(jsd.getNode());
			
			return new XPathResult(res, xpath.getVariableContext(), null);
		}
		catch (JaxenException e) {
			throw new SourceDataException(e);
		}
	}	
	
    private static boolean containsQuery(String val)
    {
        // At least one character must sit between the delimiters: "{}" is no query, "{a}" is.
        if (val == null || val.length() < 3) return false;
        
		char cb = val.charAt(0);
		char ce = val.charAt(val.length()-1);
        return (val != null && val.length()>2 && 
                ( (cb == '{' && ce == '}') || (cb == '[' && ce == ']') || (cb == ']' && ce == '[')));
    }
	
	public boolean accept() {
		Node entry = ctx.getEntry();
		if (entry.getNodeType() == Node.ATTRIBUTE_NODE) {
			String val = ((Attribute) entry).getValue();
			return containsQuery(val);
		}
		if (entry.getNodeType() != Node.ELEMENT_NODE) return false;
		Attribute sattr = ((Element)entry).attribute(XRT_SELECT_ATTR);
		return sattr != null;
	}

	public void normalize() {
		Element hook = (Element) ctx.getHook();

		// select shouldn't remain if specified as xpath
		Attribute attr = hook.attribute(XRT_SELECT_ATTR);
		if (attr != null) hook.remove(attr);
		// target shouldn't remain if specified at all
		attr = hook.attribute(XRT_TARGET_ATTR);
		if (attr != null) hook.remove(attr);
	}
	
	public void expand(Result result) throws XRTException {
		expandInternal(result.getResult());
	}
	
	public void expandInternal(Object result) throws XRTException {
        Node entry = ctx.getEntry();
	    Node hook = ctx.getHook();

		// get target
		List targets;
		if (entry.getNodeType() == Node.ELEMENT_NODE && ((Element)entry).attribute(XRT_TARGET_ATTR) != null) { 
			Attribute target = ((Element)entry).attribute(XRT_TARGET_ATTR);
			String query = target.getValue();
			
			// is variable name?
			QName var = resolveVariable(query);
			if (var != null) {
				// An empty namespace URI is passed as null; "$total" stores the whole result under
				// total, and nothing is written to the hook.
				ctx.setVariableValue("".equals(var.getNamespaceURI()) ? null : var.getNamespaceURI(), var.getName(),result);
				return;
			}
			
			Object res = null;
			try {
				// The target expression runs against the hook, so "." or "@title" address the
				// output rather than the template or source data.
				XPath xp = new Dom4jXPath(query);
				res = xp.evaluate(hook);
			} catch (JaxenException e) {
				throw new XRTException(e);
			}
			if (!(res instanceof List)) {
				throw new XRTException("xrt:target attribute should contain the expression returning a node set."); 
			}
			targets = (List)res;
		} 
		else if (entry.getNodeType() == Node.ATTRIBUTE_NODE && containsQuery(((Attribute)entry).getValue())) {
			// Attribute query entries write only to the hook; xrt:target is read only from
			// elements.
			targets = new ArrayList();
			targets.add(hook);
		}
	    else {
	    	// default target is current context hook
	    	targets = new ArrayList();
	    	targets.add(hook);
	    }
		
		// turn result into list
		List results;
		// A number, string or boolean becomes a one-item list; an empty list adds nothing to
		// elements and sets attributes to an empty string.
		if (result instanceof List) {
			results = (List) result;
		} else {
			results = new ArrayList();
			results.add(result);
		}
		
		// assign result to targets
		Object hk;
		for (Iterator targetIter = targets.iterator(); targetIter.hasNext();) {
			hk = targetIter.next();
		    if (hk instanceof Element) {
				Element hookElem = (Element) hk;
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					Object res = iterator.next();
					if (res instanceof Attribute && attributesAsStrings) {
						hookElem.addText(((Attribute)res).getText());
						continue;
					}
					if (res instanceof Node) {
						Node node = (Node) res;
						// Cloning and detaching leaves the source tree's node in place and gives a
						// parentless copy that can go under the hook.
						Node copy = (Node)node.clone();
						copy.detach();
						hookElem.add(copy);
					} 
					else {
						// Other values go in as text; a count() result of 3.0 appears as "3.0".
						hookElem.addText(res.toString());
					}
				}
			} 
		    else if (!(hk instanceof Attribute)) {
				throw new XRTException("Result can be assigned to elements or attributes only."+hk.toString());
			} 
			else {
				Attribute attr = (Attribute) hk;
				// All results are joined with no separator, so text nodes "a" and "b" give "ab",
				// replacing the old attribute value.
				StringBuffer sb = new StringBuffer();
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					Object res = iterator.next();
					String val;
					if (res instanceof Node) {
						Node node = (Node) res;
						val = node.getText();
					} else {
						val = res.toString();
					}
					sb.append(val);
				}
				attr.setValue(sb.toString());
			}
		}
	}

	public void expandDefault() throws XRTException {
	    // The element's text is expanded exactly like a query result, so an xrt:target on it
	    // applies too.
	    if (!useElementTextAsDefaultValue) return;
		if (ctx.getEntry().getNodeType() != Node.ELEMENT_NODE) return;
		Element entry = (Element) ctx.getEntry();
		String defaultResult = entry.getText();
		if (defaultResult == null || "".equals(defaultResult)) return;
		expandInternal(defaultResult);
	}
	
	/**
	 * Return variable name if the query is a variable reference ($name or $prefix:name). 
	 * @param query Target query
	 * @return Variable name, or null if the query is not a variable reference
	 */
	protected QName resolveVariable(String query) {
		// Example: "$p:x" gives local name x in the namespace bound to p; an unbound prefix, like
		// plain "$x", leaves the namespace null.
		if (!query.startsWith("$")) return null;
		query = query.substring(1);
		int colpos = query.indexOf(':');	
		Namespace ns = null;
		String ln;
		if (colpos >= 0) {
			String prefix = query.substring(0,colpos);
			ns = ctx.getNamespaceStack().getNamespaceForPrefix(prefix);
			ln = query.substring(colpos+1);
		} 
		else {
			ln = query;
		}

		return new QName(ln,ns);
	}

	/**
	 * Holds a raw XPath result with the XPathAudit fetched at construction; audit queries and
	 * resets go to that audit.
	 */
	class XPathResult implements Result {
		final XPathAudit audit;
		final Object result;
		final Result.ProductivityMode prodMode;
		
		/**
		 * 
		 * @param result Native result of XPath evaluation
		 * @param ctx Variable context holding the audit
		 * @param prodMode Productivity mode of the result
		 */
		public XPathResult(Object result, VariableContext ctx, Result.ProductivityMode prodMode) throws UnresolvableException {
			// retrieve audit
			this.audit = (XPathAudit) ctx.getVariableValue(XRTContext.NS, "xrt", "audit");
			this.result = result;
			this.prodMode = prodMode;
		}
		
		/* (non-Javadoc)
		 * @see com.ixnovia.xrt.process.Result#isAuditReady()
		 */
		public boolean isAuditReady() {
			return audit.isReady();
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.xrt.process.Result#getProductionSize()
		 */
		public int getProductionSize() {
			return audit.getProductionSize();
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.xrt.process.Result#resetAudit()
		 */
		public void resetAudit() {
			// Zeroing the production size makes getProductionSize report no producing consumer
			// until the audit counts again.
			audit.setProductionSize(0);
		}
		
		public Result.ProductivityMode getProductivityMode()
		{
			return prodMode;
		}
		
		public Object getResult() { return result; }
		
	}

}
