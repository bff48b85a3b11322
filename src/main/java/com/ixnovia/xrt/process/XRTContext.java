package com.ixnovia.xrt.process;

import java.util.Map;

import javax.xml.transform.URIResolver;

import org.dom4j.Node;
import org.dom4j.tree.NamespaceStack;

/**
 * Object of the type XRTContext is passed to each expander call-back
 * as context. This object links together template, source data and
 * target hook.
 */
public interface XRTContext {
	/**
	 * Namespace URI of template directives, also used to look up the audit variable.
	 */
	String NS="http://www.ixnovia.com/2002/xrt";
	/**
	 * Local name under which VarCtx returns this context to XPath expressions.
	 */
	String LOCAL_NAME="context";
	
    /**
	 * @return Indexes in hierarchy levels. First index (0) is source data index, the last is the current level index
	 */
	public int getLevelIndex(int n);

	/**
	 * @return Indexes of source data cycle values. Note n-th in getLevelIndex(n) where n ranges from 0 to getCycleIndex().length-1. Last index always points to the same level as getLevelIndex(n-1). If this is equals to getLevelIndex(n-2) this is zero-cycle level.
	 */
	public int getCycleIndex(int n);
	
	public SourceData getSourceData();
	
    /**
     * @return Dom4j element or attribute which expanders may query using attached  
     * source data.
     */
    public Node getEntry();

    /**
     * @return Dom4j element or attribute representing target for current expansion.
     */
    public Node getHook();
    
    /**
     * Set entry node. Entry node is dom4j node from input document (template) where
     * processor currently stays. In expander, it is subject for query evaluation
     * and returned element is tested for existence of expander specific instruction. 
     * 
     * @param dn Dom4j node.
     */
    public void setEntry(Node dn);

    /**
     * Set hook node. Hook node is target for result expansion. Expanders adds and changes
     * attributes and children of hook node. 
     * 
     * @param n Dom4j node
     */
    public void setHook(Node n);
    
    /**
     * Returns namespace stack for making QName of dom4j nodes. This stack
     * holds namespaces access to which has been requested in template. Expander 
     * should use this rather than modify itself.
     * 
     * @return Namespace stack holding all namespaces visible in current context.
     */
    public NamespaceStack getNamespaceStack();

    /**
     * Assign variable to given value 
     * 
     * @param ns Variable namespace URI
     * @param name Variable name
     * @param value Result assigned to variable
     */
    public void setVariableValue(String ns, String name, Object value);

    /**
     * Return value for given variable
     * 
     * @param ns Variable namespace URI
     * @param name Variable name
     * @return Result assigned to variable
     */
    public Object getVariableValue(String ns, String name);

    /**
     * Return map of variables and values
     * @return Map from variable names to values
     */
    public Map getBindings();

    /**
     * Read bindings from map to current context
     * @param bindings Map from variable names to values
     */
    public void setBindings(Map bindings); 
    
    public XPathFunctionLibrary getFunctionLibrary();
    
    public XPathLibrary getXPathLibrary();

	/**
	 * Base URL of the template, used for resolving relative references.
	 */
	public String getBaseUrl();
	
	public void setUriResolver(URIResolver resolver);
	
	/**
	 * Resolver used for relative links; may be replaced with setUriResolver.
	 */
	public URIResolver getUriResolver();
}
