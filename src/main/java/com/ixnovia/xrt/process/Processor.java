package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XRTException;
import com.ixnovia.xrt.process.ri.CycleFunction;
import com.ixnovia.xrt.process.ri.RiFunction;
import com.ixnovia.xrt.process.ri.UrlFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.URIResolver;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.Text;
import org.dom4j.tree.DefaultAttribute;
import org.jaxen.Function;
import org.jaxen.JaxenException;

/**
 * Main engine for transformation. Processes an XML template against a
 * {@link SourceData} object and produces an output document with the
 * structure of the template and the content obtained from the source data.
 */
public class Processor {

	
	/**
	 * Main X namespace
	 */
    public static final String XRT_URI = "http://www.ixnovia.com/2002/xrt";

    /**
     * Extension namespace
     */
    public static final String XRTX_URI = "http://www.ixnovia.com/2004/xrtx";

    /**
     * Element-namespace aliases namespace
     */
    public static final String XRT_NSALIAS_URI = "http://www.ixnovia.com/2006/nsalias";
    
    /**
     * Dummy namespace attributes
     */
    public static final String XRT_DUMMY_URI = "http://www.ixnovia.com/2006/xrtdummy";

    
    /**
     * X namespace
     */
    public static final Namespace NS_XRT = Namespace.get("xrt", XRT_URI);
    
    /**
     * Extensions namespace
     */
    public static final Namespace NS_XRTX = Namespace.get("xrtx", XRTX_URI);

    /**
     * Element-namespace aliases namespace
     */
    public static final Namespace NS_XRT_NSALIAS = Namespace.get("alias", XRT_NSALIAS_URI);

    
    /**
     * Element-namespace aliases and extensions attributes namespace;
     * attributes in this namespace are not copied to the output
     */
    public static final Namespace NS_XRT_DUMMY = Namespace.get("xrtdummy", XRT_DUMMY_URI);
    

    // XRT namespace elements
    public static final QName XRT_EXPANSION_TAG = new QName("expansion", NS_XRT);

    // XRT namespace attributes
    public static final QName XRT_REPEATABLE_ATTR = new QName("repeatable", NS_XRT);

    public static final QName XRT_INVOLVE_ATTR = new QName("involve", NS_XRT);

    public static final QName XRT_PRODUCT_ATTR = new QName("product", NS_XRT);
    
    public static final QName XRT_MAX_ATTR = new QName("max", NS_XRT);

    public static final QName XRT_MIN_ATTR = new QName("min", NS_XRT);

    public static final QName XRT_INCLUDE_ATTR = new QName("include", NS_XRT);

    public static final QName XRT_EXCLUDE_ATTR = new QName("exclude", NS_XRT);

    public static final QName XRT_BLOCK_TAG = new QName("block", NS_XRT);
    
    public static final QName XRT_SEP_ATTR = new QName("sep", NS_XRT);
    
    // XRTX namespace attributes
    public static final QName XRTX_BYPASS_ATTR = new QName("bypass", NS_XRTX);
    
    
    // locale variable name
    public static final String LOCALE_VAR = "locale";
    
    private SourceData sd = null;

    /**
     * Insertion-ordered so that checkExpansion always tries the XPath expander before the XLink
     * expander.
     */
    private Set expanders = new LinkedHashSet();

    private DefaultXRTContext ctx = null;

    private final boolean nested;

    /**
     * Counts expansions in the current pass that produced output; processRepeatable reads it on a
     * child processor to decide whether another cycle found any data.
     */
    private int realizedRepeatableQueriesCounter = 0;
    
    // keeps list of elements from all last cycles
    private List<Element> onlyLastCycleElements_stored = new ArrayList<Element>();
    
    /**
     * Elements marked xrt:exclude='xrt:last()' from the previous cycle; they are removed only when
     * the loop ends, so every cycle except the final one keeps them.
     */
    private List<Element> exceptLastCycleElements_stored = new ArrayList<Element>();

    // keeps list of elemnts from curent last cycle
    private List<Element> onlyLastCycleElements_pending = new ArrayList<Element>();
    
    private List<Element> exceptLastCycleElements_pending = new ArrayList<Element>();

    /**
     * Constructs processor initializing context with passed functions and xpath
     * library
     * 
     * @param sd
     *            source data provider
     * @param library
     *            function library
     * @param xpLib
     *            xpath library
     */
    public Processor(SourceData sd, XPathFunctionLibrary library,
            XPathLibrary xpLib) {
        this(sd, library, xpLib, null);
    }
    
    /**
     * Constructs processor initializing context with passed functions and xpath
     * library
     * 
     * @param sd
     *            source data provider
     * @param library
     *            function library
     * @param xpLib
     *            xpath library
     * @param bindings
     *            initial variable bindings, may be null
     */
    public Processor(SourceData sd, XPathFunctionLibrary library,
            XPathLibrary xpLib, Map bindings) {
        nested = false;
        this.sd = sd;
        ctx = new DefaultXRTContext(sd, new Library(library), xpLib);
        
        if (bindings != null) {
        	Iterator iterator = bindings.entrySet().iterator();
        	for ( ;iterator.hasNext();) {
        		Map.Entry e = (Map.Entry) iterator.next();
        		// Bindings are set with a null namespace, and each key is converted with toString,
        		// so keys need not be strings.
        		ctx.setVariableValue(null, e.getKey().toString(), e.getValue());
        	}
        }

        initExpanders();
    }

    /**
     * Constructs nested processor, processor couse transformation of some
     * element when it is marked with XRT 'repeatable' attribute.
     * 
     * @param parent
     *            parent Processor that started this processor
     */
    public Processor(Processor parent) {
        nested = true;
        sd = parent.sd;
        ctx = parent.ctx;
        // Shares the parent's context and expander set by reference; the last-cycle lists are this
        // processor's own, so the cycle bookkeeping of a nested repeatable stays separate.
        expanders = parent.expanders;
    }

    /**
     * Constructs nested processor with given context.
     * 
     * @param ctx
     */
    Processor(XRTContext ctx) {
    	nested = true;
    	sd = ctx.getSourceData();
    	this.ctx = (DefaultXRTContext) ctx;
        
        // This constructor starts with a fresh expander set bound to the given context, unlike the
        // one taking a parent processor.
        initExpanders();	
    }
        
    public XRTContext getContext() {
        return ctx;
    }

    /**
     * Returns URI resolver used in transformation.
     *
     */
    public URIResolver getUriResolver() {
        return ctx.getUriResolver();
    }

    /**
     * Sets URI resolver used in contextual base URL resolution. 
     *
     */
    public void setUriResolver(URIResolver uriResolver) {
        ctx.setUriResolver(uriResolver);
    }

    /**
     * Returns processor base URL 
     * 
     */
    public String getBaseUrl() {
        return ctx.getBaseUrl();
    }

    /**
     * Sets processor base URL 
     * 
     */
    public void setBaseUrl(String baseUrl) {
        ctx.setBaseUrl(baseUrl);
    }

    
    private void initExpanders() {
        Expander exp;

        // default xpath expander
        exp = new XPathExpander(true);
        exp.setContext(ctx);
        expanders.add(exp);

        // default xlink expander
        exp = new XLinkExpander();
        exp.setContext(ctx);
        expanders.add(exp);
    }

    /**
     * Starts processing of entry document that is source of instructions for
     * transformation process.
     * 
     * @param template
     *            template document
     * @return DOM document which has structure similar to the entry document
     *         without template instructions
     * @throws XRTException
     *             in case of transformation problems
     * @throws SourceDataException
     *             in case of source data problems
     */
    public Document start(Branch template) throws XRTException,
            SourceDataException {

        // crating output document
        Document output = DocumentFactory.getInstance().createDocument();

        // Source data is initialized before the tree is walked and finished afterwards; an
        // exception thrown while processing skips finish.
        sd.initialize(template);
        start(template, output);
        sd.finish();
        
        return output;
    }

    /**
     * Starts processing transformation process with given entry node and out
     * node.
     * 
     * @param entry
     *            entry node
     * @param hook
     *            hook node
     * @throws XRTException
     *             in case of transformation problems
     * @throws SourceDataException
     *             in case of source data problems
     */
    public void start(Node entry, Node hook) throws XRTException,
            SourceDataException {

        // Reset on each start because processRepeatable runs the same child processor once per
        // cycle and reads this count after every pass.
        realizedRepeatableQueriesCounter = 0;
        
        try {
            // processes the tree
            ctx.setEntry(entry);
            ctx.setHook(hook);

            process();
        } catch (JaxenException e) {
            throw new XRTException(e);
        }

    }

    public Expander getExpander(Class clazz) {
        Iterator iterator = expanders.iterator();
        for (; iterator.hasNext();) {
            Expander expander = (Expander) iterator.next();
            if (clazz.isInstance(expander)) {
                    return expander;
            }
        }
        return null;
    }

    /**
     * Processes transformation of the current entry node into the current
     * hook node.
     * 
     * @throws XRTException
     * @throws SourceDataException
     */
    protected void process() throws XRTException, SourceDataException,
            JaxenException {

    	Branch entry = (Branch)ctx.getEntry();
    	Branch hook = (Branch)ctx.getHook();
    	
        // Only elements carry attributes; a document entry goes straight on to its child nodes.
        if (entry.getNodeType() == Node.ELEMENT_NODE) {
            // xrt attributes
            Iterator i = ((Element) entry).attributeIterator();
            while (i.hasNext()) {
                Attribute a = (Attribute) i.next();

                Namespace ns = a.getNamespace();
                String nsUri;
                if (ns != null) {
                	nsUri = ns.getURI(); 
                } else {
                	nsUri = null;
                }
                
                // Control attributes are dropped. Dummy-namespace attributes are still cloned and
                // expanded, but the clone is never attached to the output.
                if (NS_XRT.getURI().equals(nsUri)
                		|| NS_XRTX.getURI().equals(nsUri)
                        || NS_XRT_NSALIAS.getURI().equals(nsUri)) {
                    // attributes in these namespaces are not copied
                    continue;
                } else {
                    // lookup attribute for processed one
                    // process value against xpaths
                    Attribute clone = ((Element)hook).attribute(a.getQName());
                    // An attribute already on the hook (for example one written by an earlier
                    // cycle) is reused and its value expanded again rather than added a second
                    // time.
                    if (clone == null) {
                    	// create output attribute
                    	clone = cloneAttribute(a);
                 
                    	// The clone is detached so it can be added to the hook; a node that still
                    	// has a parent cannot be added elsewhere.
                    	clone.detach();
	                    if (!NS_XRT_DUMMY.getURI().equals(nsUri)) {
	                    	hook.add(clone);
	                    }
                    }

                    // The entry and hook now point at the attribute, so the context must be reset
                    // for each child node below before it is used again.
                    ctx.setEntry(a);
                    ctx.setHook(clone);

                    Expander exp;
                    if ((exp = checkExpansion()) != null) {
                        processExpansion(exp);
                    }

                }
            }
        }

        Iterator i = entry.nodeIterator();
        while (i.hasNext()) {
            Node node = (Node) i.next();

            ctx.setEntry(node);

            short type = node.getNodeType();

            Element child;
            switch (type) {
            case Node.ELEMENT_NODE:
                // Namespaces declared on the child are pushed before any expression on it is
                // evaluated, and popped in finally so the stack stays balanced even if processing
                // throws.
                pushNS((Branch) node);
                try {
	            	child = (Element) node;
	                Expander exp;
                    if ((exp = checkExpansion()) != null) {
                        // The expansion writes into the parent hook, because the child's own
                        // output element does not exist yet.
                        ctx.setHook(hook);
                        processExpansion(exp);
                    }
                    
                    // create result element, cloning it
	                if (checkInclude()) {

	                    XRTExtension ext = null;
	                    
	                	if (checkRepeatable()) {
	                        ctx.setEntry(child);
	                        
	                		// process repeatable elements
                            ctx.setHook(hook);

                            // get element list with processed hooks
	                		Vector repHooks = processRepeatable();
	                		
	                		if (checkHelperBlock(child)) {
	                			// For a repeatable xrt:block only the first hook is flattened;
	                			// processRepeatable returns a single hook unless xrt:involve is
	                			// "true", and checkHelperBlock rejects that case.
	                			processHelperBlock((Element)repHooks.get(0));
	                		} else if ((ext = checkExtension(child)) != null) {
                                processExtensions(ext, repHooks);
	                		}
	                		
	                	} else {
        		    	
	                		Element clone = cloneElement();
                    		
	                        hook.add(clone);
	
	                        ctx.setHook(clone);
	                        
	                        // Recursion: the clone is the new hook, so the child's content is
	                        // written beneath it. The entry and hook fields of the context are
	                        // left pointing into the subtree.
	                        process();

	                		if (checkHelperBlock(child)) {
                        		// xrt:block element
                        		processHelperBlock(clone);	                			
	                		} else if ((ext = checkExtension(child)) != null) {
                        		processExtension(ext, clone);
	                		}
	                	}
	                }
                } finally {
                    popNS((Branch) node);
                }				
                break;

            case Node.NAMESPACE_NODE:
            	// Namespace nodes are copied unless they belong to the engine or are aliased at
            	// this level.
            	if (checkNS((Namespace)node)) {
                    Node clone = (Node) node.clone(); 
                    clone.detach();
                    hook.add(clone);
            	}
                break;	                                

            case Node.TEXT_NODE:
                // copy text node into hook
            	Text clone = transformText();
            	
                // transformText never returns null here, so the check never filters anything.
                if (clone != null)
                	hook.add(clone);
                break;

            default:
                // put in result other nodes as is (comments)
                Node clone1 = (Node) node.clone();
                clone1.detach();
                hook.add(clone1);
            }

        }
    }

    /**
     * Checks if single namespace has to be passed to output
     * depending on namespace alias mapping
     */
    private boolean checkNS(Namespace namespace) {
    	String uri = namespace.getURI();
    	
    	// filter own namespaces
    	if (uri.equals(NS_XRT.getURI()) ||
                uri.equals(NS_XRTX.getURI()) ||
                    uri.equals(NS_XRT_NSALIAS.getURI()) ||
                        uri.equals(NS_XRT_DUMMY.getURI())) {
    		return false;
    	}
    	
    	// filter out aliased namespaces
    	if (ctx.getNsAliasStack().peek().contains(namespace)) {
    		return false;
    	}
    	
		return true;
	}

	private void pushNS(Branch b) {
    	if (!(b instanceof Element))
    		return;
    	Element e = (Element) b;
    	
        // push all NS to stack
        List ns = e.declaredNamespaces();
        Iterator iterator = ns.iterator();
        for (; iterator.hasNext();) {
            Namespace namespace = (Namespace) iterator.next();
            // Must push exactly as many entries as popNS pops; both loops walk declaredNamespaces
            // on the same element.
            ctx.getNamespaceStack().push(namespace);
        }

        // push ns aliases mapping to stack
        ctx.getNsAliasStack().push(e);
    }

    private void popNS(Branch b) {
    	if (!(b instanceof Element))
    		return;
    	Element e = (Element) b;
    	
        // pop all NS from stack
        List ns = e.declaredNamespaces();
        Iterator iterator = ns.iterator();
        for (; iterator.hasNext();) {
            iterator.next();
            ctx.getNamespaceStack().pop();
        }

        ctx.getNsAliasStack().pop();
    }

    /**
     * Processes repeatable node as long as repeatable node expression evaluates
     * as true.
     * 
     * @return vector of produced hooks
     * @throws XRTException
     * @throws SourceDataException
     * 
     */
    protected Vector processRepeatable() throws XRTException,
            SourceDataException {

        // processes repeatable entry
        int counter = 0;
        // repHook is the output element for the current cycle. Without xrt:involve, a single hook
        // collects every cycle; with it, each cycle gets a new sibling hook.
        Element entry = (Element) ctx.getEntry(), repHook;
        Branch hook = (Branch)ctx.getHook();
        Processor p;
        
        Vector repHooks; // vector of hooks
        
        int lastCycleChildNodeCount = 0;

        repHooks = new Vector();

        // Between enterRepeatable and leaveRepeatable the context tracks the cycle index that
        // incrementRi advances and resetRi clears; exceptions thrown inside the loop skip
        // leaveRepeatable.
        ctx.enterRepeatable();

        p = new Processor(this);

        // create empty out hook for
        // repeatable element, to allow
        // its control cycles (min/max)
        repHook = cloneElement();
        // The hook is attached before the first cycle, so output already exists even if no cycle
        // produces anything; removeLastCycle later undoes the last unproductive cycle.
        hook.add(repHook);

        repHooks.add(repHook);

        boolean involveRepeatable = involveRepeatable(entry);
        
        // get max attribute value
        int max = Integer.MAX_VALUE;
        Attribute maxAttr = entry.attribute(XRT_MAX_ATTR);
        if (maxAttr != null) {
            max = Integer.parseInt(maxAttr.getText());
        }
        
        // get min attribute value
        int min = Integer.MIN_VALUE;
        Attribute minAttr = entry.attribute(XRT_MIN_ATTR);
        if (minAttr != null) {
            min = Integer.parseInt(minAttr.getText());
        }
        
        // get sep
        Text sep = null;
        Attribute sepAttr = entry.attribute(XRT_SEP_ATTR);

        p.initLastCycleRelatedElements();
        while (true) {
            // simple separator case: separator goes inside the hook
            if (sepAttr != null && counter > 0 && !involveRepeatable) {
                sep = DocumentHelper.createText(sepAttr.getValue());
                repHook.add(sep);
            }

            // Reaching max ends the loop here instead of after a cycle. The separator appended
            // just above is trimmed, along with the xrt:exclude='xrt:last()' elements of the last
            // kept cycle; the count is reduced by their number because they sit before the index.
            if (counter >= max) {
            	// number of elements to remove
            	int removedNotLastCnt = p.removeNotLastCycleElements();
            	
            	// xrt:exclude==last()
            	removeLastCycle(repHook, involveRepeatable,
            			 lastCycleChildNodeCount - removedNotLastCnt,
            						sep, repHooks);
            	break;
            }
            
            counter++;

            // save bindings for
            // local variable handling (bind)
            Map savedBindings = new HashMap(ctx.getBindings()); 
            
            p.start(entry, repHook);

            ctx.setEntry(entry);
            ctx.setHook(repHook);

            // Zero means no expansion in this pass found data, so this pass is treated as past the
            // end of the data.
            if (p.realizedRepeatableQueriesCounter == 0) {
                // For a top-level processor, an unproductive pass first tries to load the next
                // source; the pass is undone and the same cycle number is retried on the new data.
                // Nested processors never load.
                if (!nested && sd.loadNext()) {

                    p.resetLastFunctionCaches();
                    removeLastCycle(repHook, involveRepeatable,
                            lastCycleChildNodeCount, sep, repHooks);
                    
                    // reset local functions
                    counter--;
                    ctx.resetRi();
                    ctx.setBindings(savedBindings);

                    if (involveRepeatable) {
                        //create new repeatable hook for source document
                        //reset involve repeate cycle hook               
                        repHook = cloneElement();
                        
                        hook.add(repHook);                    	
                    	repHooks.add(repHook);
                    }
                    continue;
                } else
                // every load has no queries and min counter is achieved
                if (counter > min) {
                	// xrt:exclude==last()
                	int removedNotLastCnt = p.removeNotLastCycleElements();

                	removeLastCycle(repHook, involveRepeatable,
                			lastCycleChildNodeCount - removedNotLastCnt,
                						sep, repHooks);

                    break;
                }
            } 
            // remove all elements marked with xrt:include='last()'
            p.removeLastCycleOnlyElements();
            realizedRepeatableQueriesCounter += p.realizedRepeatableQueriesCounter;

            
            // "involve" or simple separator case
            if (involveRepeatable) {
                //create new repeatable hook for source document
                //reset involve repeate cycle hook               
                repHook = cloneElement();
                if (sepAttr != null) {
                	sep = DocumentHelper.createText(sepAttr.getValue());
                    hook.add(sep);
                }
                
                hook.add(repHook);
                repHooks.add(repHook);
            } else {
                // Marks where this kept cycle's output ends; a later rollback removes every node
                // past this index. Example: 5 nodes here, then 3 more in a failed pass leaves 8,
                // and 3 are removed.
                lastCycleChildNodeCount = repHook.nodeCount();
            }

            ctx.incrementRi();
        }

        ctx.leaveRepeatable();

        return repHooks;
    }

	private void resetLastFunctionCaches() {
		// clear all elements marked with xrt:include / xrt:exclude = last()
		// because nothing added to hook
		onlyLastCycleElements_pending.clear();
		exceptLastCycleElements_pending.clear();
	}

	private void removeLastCycleOnlyElements() {
		for (Element element : onlyLastCycleElements_stored) {
			Element parent = element.getParent();
			parent.remove(element);
		}
		onlyLastCycleElements_stored = onlyLastCycleElements_pending;
		onlyLastCycleElements_pending = new ArrayList<Element>();
		exceptLastCycleElements_stored = exceptLastCycleElements_pending;
		exceptLastCycleElements_pending = new ArrayList<Element>();
	}

	private void initLastCycleRelatedElements() {
        onlyLastCycleElements_stored.clear();
        onlyLastCycleElements_pending.clear();        
        exceptLastCycleElements_stored.clear();
        exceptLastCycleElements_pending.clear();        
	}
	
	private int removeNotLastCycleElements() {
        // The count is taken before removal so callers can move their saved index back by the
        // number of nodes removed before it.
        int removedCnt = exceptLastCycleElements_stored.size();
		for (Element element : exceptLastCycleElements_stored) {
			Element parent = element.getParent();
			parent.remove(element);
		}
		return removedCnt;
	}

	private void removeLastCycle(Element repHook,
			boolean involveRepeatable, 
			int lastCycleChildNodeCount,
				Text sep, Vector repHooks) {
        if (involveRepeatable) {
            repHook.detach();
            // With xrt:involve, the last cycle is a hook of its own, so dropping it means
            // detaching the whole hook and its preceding separator.
            repHooks.remove(repHooks.lastElement());
            if (sep != null)
                sep.detach();
        } else {
            int additCount = repHook.nodeCount() - lastCycleChildNodeCount;
            for (int i = 0; i < additCount; i++) {                                        
                // Each removal shifts later nodes down, so the same index is removed additCount
                // times.
                repHook.remove(repHook.node(lastCycleChildNodeCount));
            }
        }
	}

    protected void processExpansion(Expander exp) throws XRTException,
            SourceDataException, JaxenException {

        Result result = exp.eval();
        
        try {
            // ctx is set by every constructor, so this branch never returns early; result is still
            // reset in finally.
            if (ctx == null)
                return;

            // quering metadata
            Result.ProductivityMode prodMode = result.getProductivityMode();
            boolean productivityDisabled = false;
            boolean productivityEnabled = false;
            
            // query mode is higher
            // determine productivity state
            if (prodMode == Result.ProductivityMode.SUPRESS_PRODUCTION) {
                productivityDisabled = true;
            }
            if (prodMode == Result.ProductivityMode.FORCE_PRODUCTION) {
                productivityEnabled = true;
            }
            
            // A forced production mode overrides the audit; a suppressed mode disables it.
            // Otherwise the outcome counts as productive only when the audit saw queries.
            if ((result.isAuditReady() && !productivityDisabled) || productivityEnabled) {
            	int productionSize = result.getProductionSize();
            	// Forced with no audited output: the size is taken from the result itself, a list
            	// by its length and any other value as 1.
            	if ((productionSize == 0) && (productivityEnabled)) {
            		Object res = result.getResult();
            		if (res instanceof List)
            			productionSize = ((List)res).size();
            		else
            			productionSize = 1;
            	}
            		
                if (productionSize > 0) {
                    // OK do query processing
                    exp.expand(result);

                    // increment local query estimate
                    realizedRepeatableQueriesCounter++;
                } else {

                    // Audited queries found nothing, so the expander's default output is written
                    // and the expansion is not counted.
                    exp.expandDefault();
                }

            } else {
                // no queries observed
                // no productivity possible. do xpath stuff
                exp.expand(result);
            }

        } finally {
            // release resources
        	if (result != null)
        		result.resetAudit();
        }
    }

    /**
     * Clones attribute and prepares it as copy to hook. The attribute is
     * moved to the aliased target namespace if there is one.
     * 
     * @param attr
     *            attribute
     */
    protected Attribute cloneAttribute(Attribute attr) throws XRTException {

        Attribute o;
        Namespace targetNS;

        // A namespace alias on the current element moves the attribute into the target namespace
        // while keeping its local name and value.
        targetNS = ctx.getNsAliasStack().peek().getTargetNamespace(
                     
                attr.getQName().getNamespace());
        
        if (targetNS != null) {
            o = new DefaultAttribute(
            		new QName(attr.getName(), targetNS), attr.getValue());
        } else {
            o = (Attribute) attr.clone();
        }

        return o;
    }

    /**
     * Creates an empty copy of the current entry element, using the aliased
     * target namespace if there is one.
     * 
     * @return cloned element
     * 
     */
    protected Element cloneElement() throws XRTException {
        // changes current hook by creating new result element, cloning it and
        // adding to current hook
        Element orig = (Element) ctx.getEntry();
        Element clone;
        Namespace targetNS;


        targetNS = ctx.getNsAliasStack().peek().getTargetNamespace(
                orig.getQName().getNamespace());
        
        if (targetNS == null) {
        	clone = DocumentHelper.createElement(orig.getQName());
        } else {
        	clone = DocumentHelper.createElement(new QName(orig.getQName()
					.getName(), targetNS));
        }

        // The new element is recorded so that, inside a repeatable, it can be removed depending on
        // whether its cycle turns out to be the last; outside one the lists are never acted on.
        if (checkLastInCycle()) {
        	onlyLastCycleElements_pending.add(clone);
        }

        if (checkNotLastInCycle()) {
        	exceptLastCycleElements_pending.add(clone);
        }

        return clone;
    }

    /**
     * Clones single text node and prepares it as copy to hook.
     * 
     * @return text node copy
     * 
     */
    protected Text transformText() throws XRTException {
        Text orig = (Text) ctx.getEntry();
        return DocumentHelper.createText(orig.getText());
    }
    
    /**
     * Returns repeatable state
     */
    protected boolean checkRepeatable() {
        Element e = (Element) ctx.getEntry();

        Attribute repAttr = e.attribute(XRT_REPEATABLE_ATTR);
        // Only the exact value "true" enables repetition; "TRUE" or "1" do not.
        if (repAttr != null && repAttr.getValue().equals("true")) {
            return true;
        } 
        return false;
    }

    protected Expander checkExpansion() {
        Iterator iterator = expanders.iterator();
        for (; iterator.hasNext();) {
            Expander exp = (Expander) iterator.next();
            if (exp.accept()) {
                return exp;
            }
        }
        return null;
    }

    class Library implements XPathFunctionLibrary {
    	final XPathFunctionLibrary parent;
    	
		public Library(XPathFunctionLibrary parent) {
			this.parent = parent;
		}

        /**
         * Functions from the supplied library come first; the built-in ri, cycle and url functions
         * are used only when it returns null, and match on local name whatever the namespace.
         */
        public Function getFunction(String namespaceURI, String prefix, String localName) {

        	Function f = null;
        	if (parent != null)
        		f = parent.getFunction(namespaceURI, prefix, localName);
        	
        	if (f == null) {
                if ("ri".equals(localName)) {
                    return new RiFunction();
                } else if ("cycle".equals(localName)) {
                    return new CycleFunction();
                } else if ("url".equals(localName)) {
                    return new UrlFunction();
                }
        	}
        	
        	return f;
        	
        }
    } 
    /**
     * One extension instance per element name for the lifetime of this processor; creation happens
     * only once per name.
     */
    private final Map<String, XRTExtension> extensionMap =
        new HashMap<String, XRTExtension>();

    private XRTExtension checkExtension(Element node)
        throws XRTException {

        if (!Processor.NS_XRTX.equals(node.getQName().getNamespace()))
            return null;
        
        // check bypass attribute
        String bypass = node.attributeValue(XRTX_BYPASS_ATTR);
        // xrt:bypass="true" treats the element as plain output without running the extension.
        if ("true".equals(bypass))
            return null;
        
        String extId = node.getQName().getName();

        XRTExtension ext;
        if (extensionMap.containsKey(extId)) {
            ext = extensionMap.get(extId);
        } else {
            XRTExtensionFactory extFact = 
                ctx.getExtensionRegistry().getFactory(extId);

            if (extFact == null)
              throw new XRTException("Extension " + node.getQName().getName() + " not installed.");

            ext = extFact.create(this);

            extensionMap.put(extId, ext);
        }    

        return ext;
    }
    
    /**
     * Returns true if the given node represents some helper block
     * @throws XRTException 
     */
    protected boolean checkHelperBlock(Element entry) throws XRTException {

    	
        if (!entry.getQName().equals(XRT_BLOCK_TAG)) {
        	return false;
        }
        
    	Attribute invAttr;
    	
        // A repeatable xrt:block with xrt:involve would produce several hooks, but only the first
        // is flattened.
        if ((invAttr = entry.attribute(XRT_INVOLVE_ATTR))!= null && invAttr.getValue().equals("true")) {
             throw new XRTException("xrt:involve attribute must be 'false' or not present in the xrt:block element.");
        }
        
        return entry.getQName().equals(XRT_BLOCK_TAG);
        
    }

    
	protected void processHelperBlock(Element hook) {

        Element hparent = hook.getParent();
        Node hchild;
    	
        // index of hook element under hook's parent
        int hind = hparent.indexOf(hook); 
        
        // insertion position right after the hook element
        int cind = hind + 1;
        
        // copies children of the hook into hook's parent
		for (Iterator it = hook.content().iterator(); it.hasNext(); ) {
		    hchild = (Node)it.next();

		    // Children are cloned rather than moved, because moving them would change the list
		    // being iterated.
		    hparent.content().add(cind++, hchild.clone());
		}

		// remove hook node from out doc
		hook.detach();

    	
	}
	
    private void processExtensions(XRTExtension ext, Vector repHooks)
        throws XRTException {

        for (int i = 0; i < repHooks.size(); i++) {
            Element hook = (Element)repHooks.elementAt(i);

            processExtension(ext, hook);
        }
       
    }

    private void processExtension(XRTExtension ext, Element hook) 
        throws XRTException {

        Element hparent = hook.getParent();       
    	
        // index of hook element under hook's parent
        int hind = hparent.indexOf(hook); 

        // The extension receives the hook while it is still in the output tree; the node it
        // returns (a document's root element) takes the hook's place.
        Node node = ext.transform(hook);

		// remove hook node from out doc
		hook.detach();
		if (node instanceof Document)
			node = ((Document) node).getRootElement();
		if (node != null)
			hparent.content().add(hind, node.detach());
    }

    /**
     * Returns true if xrt:include attribute of the element contains
     * "xrt:last()"
     */
    private boolean checkLastInCycle() {
        Element e = (Element) ctx.getEntry();
        
        Attribute includeAttr = e.attribute(XRT_INCLUDE_ATTR);
        if (includeAttr != null) {
        	// The text must match "xrt:last()" exactly; such elements are always included here and
        	// are left for the cycle logic to remove.
        	if ("xrt:last()".equals(includeAttr.getText())) {
        		return true; 
        	}
        	return false;
        }
        
        return false;
    }
    
    /**
     * Returns true if xrt:exclude attribute of the element contains
     * "xrt:last()"
     */
    private boolean checkNotLastInCycle() {
        Element e = (Element) ctx.getEntry();
        
        Attribute excludeAttr = e.attribute(XRT_EXCLUDE_ATTR);
        if (excludeAttr != null) {
        	if ("xrt:last()".equals(excludeAttr.getText())) {
        		return true; 
        	}
        	return false;
        }
        
        return false;
    }
    
    /**
     * Returns true if element is included to the result.
     * 
     */
    protected boolean checkInclude() throws SourceDataException, XRTException {
        Element e = (Element) ctx.getEntry();

        // skip control elements
        if (e.getQName().equals(XRT_EXPANSION_TAG)
                || (e.attribute(XPathExpander.XRT_SELECT_ATTR) != null
                		&& e.attribute(XPathExpander.XRT_TARGET_ATTR) == null)) {
            return false;
        } 

        if (checkLastInCycle() || checkNotLastInCycle()) {
        	return true;
        }
        
        // When xrt:include is present, xrt:exclude is not evaluated.
        Attribute includeAttr = e.attribute(XRT_INCLUDE_ATTR);
        if (includeAttr != null) {
            XPathExpander exp = new XPathExpander(true);
            exp.setContext(ctx);
            Result result = exp.eval(includeAttr.getText());
            if (!(result.getResult() instanceof Boolean)) {
                throw new XRTException(
                        "xrt:include attribute must contain xpath expression resulting into boolean value");
            }
            
            return ((Boolean) result.getResult()).booleanValue();
        }
        
        Attribute excludeAttr = e.attribute(XRT_EXCLUDE_ATTR);
        if (excludeAttr != null) {
            XPathExpander exp = new XPathExpander(true);
            exp.setContext(ctx);
            Result result = exp.eval(excludeAttr.getText());
            if (!(result.getResult() instanceof Boolean)) {
                throw new XRTException(
                        "xrt:exclude attribute must contain xpath expression resulting into boolean value");
            }
            return !((Boolean) result.getResult()).booleanValue();
        }
        
        return true;
    }

	/**
     * Returns true if xrt:involve attribute of the element is "true"
     */
    protected static boolean involveRepeatable(Element e) {
        Attribute repAttr = e.attribute(XRT_INVOLVE_ATTR); 
        if (repAttr != null && repAttr.getValue().equals("true")) {
            return true;
        } 
        return false;
    }

}
