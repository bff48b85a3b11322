package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XPathAudit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.URIResolver;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.tree.NamespaceStack;

/**
 * The context a processor and its expanders share: entry and hook, namespaces and namespace
 * aliases in scope, variables, the indexes of the repeatables entered, base URL, URI resolver and
 * extensions.
 */
public class DefaultXRTContext implements XRTContext {
	private final SourceData sd;
	private final XPathFunctionLibrary functionLibrary;
	private final XPathLibrary xpathLibrary;
	/**
	 * Variables keyed by namespace URI + local name; the compiled XPaths keep this very map.
	 */
	private final Map bindings = new HashMap();
	private final NamespaceStack namespaceStack = new NamespaceStack();
	private final NsAliasStack nsAliasStack = new NsAliasStack();
	/**
	 * Level (ri) and cycle indexes of the repeatables entered, the current one last.
	 */
	private final List<Integer> levelIndexes = new ArrayList<Integer>();
	private final List<Integer> cycleIndexes = new ArrayList<Integer>();
	private Node entry;
	private Node hook;
	private String baseUrl;
	private URIResolver uriResolver;
	private XRTExtensionRegistry extensionRegistry;

	public DefaultXRTContext(SourceData sd, XPathFunctionLibrary functionLibrary, XPathLibrary xpathLibrary) {
		this.sd = sd;
		this.functionLibrary = functionLibrary;
		this.xpathLibrary = xpathLibrary;
		// The audit is bound from the start, under NS + "audit", so no evaluation finds it
		// missing.
		setVariableValue(NS, "audit", new XPathAudit());
	}

	public int getLevelIndex(int n) {
		return index(levelIndexes, n);
	}

	public int getCycleIndex(int n) {
		return index(cycleIndexes, n);
	}

	/**
	 * @return the index n levels out from the current repeatable, 0 beyond the outermost
	 */
	private static int index(List<Integer> indexes, int n) {
		// With indexes [3, 1] (current last), n = 0 gives 1, n = 1 gives 3 and n = 2 gives 0. A
		// negative n also gives 0, through the upper bound check.
		int i = indexes.size() - 1 - n;
		return i >= 0 && i < indexes.size() ? indexes.get(i).intValue() : 0;
	}

	/**
	 * Enters a repeatable: its first cycle is 1.
	 */
	public void enterRepeatable() {
		levelIndexes.add(1);
		cycleIndexes.add(1);
	}

	/**
	 * Moves the current repeatable to its next cycle.
	 */
	public void incrementRi() {
		// Needs a repeatable entered: with none, last is -1 and the list access throws.
		int last = levelIndexes.size() - 1;
		levelIndexes.set(last, levelIndexes.get(last) + 1);
		cycleIndexes.set(last, cycleIndexes.get(last) + 1);
	}

	/**
	 * Starts the current repeatable's level index again from 1 (on newly loaded source data); the
	 * cycle index goes on.
	 */
	public void resetRi() {
		levelIndexes.set(levelIndexes.size() - 1, 1);
	}

	/**
	 * Must pair with enterRepeatable. Both lists shrink together, so their positions keep
	 * matching.
	 */
	public void leaveRepeatable() {
		levelIndexes.remove(levelIndexes.size() - 1);
		cycleIndexes.remove(cycleIndexes.size() - 1);
	}

	public SourceData getSourceData() {
		return sd;
	}

	public Node getEntry() {
		return entry;
	}

	public Node getHook() {
		return hook;
	}

	public void setEntry(Node dn) {
		entry = dn;
	}

	public void setHook(Node n) {
		hook = n;
	}

	public NamespaceStack getNamespaceStack() {
		return namespaceStack;
	}

	public NsAliasStack getNsAliasStack() {
		return nsAliasStack;
	}

	public void setVariableValue(String ns, String name, Object value) {
		// The key is a plain concatenation, so ("ab", "c") and ("a", "bc") name one variable.
		bindings.put(ns + name, value);
	}

	public Object getVariableValue(String ns, String name) {
		return bindings.get(ns + name);
	}

	public Map getBindings() {
		return bindings;
	}

	/**
	 * Replaces the variables with the given ones.
	 */
	public void setBindings(Map bindings) {
		// Cleared and refilled rather than reassigned, so every holder of this map sees the new
		// variables.
		this.bindings.clear();
		this.bindings.putAll(bindings);
	}

	public XPathFunctionLibrary getFunctionLibrary() {
		return functionLibrary;
	}

	public XPathLibrary getXPathLibrary() {
		return xpathLibrary;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public URIResolver getUriResolver() {
		return uriResolver;
	}

	public void setUriResolver(URIResolver resolver) {
		uriResolver = resolver;
	}

	/**
	 * @return the extensions registered on the class path, loaded on first use
	 */
	public XRTExtensionRegistry getExtensionRegistry() {
		if (extensionRegistry == null)
			extensionRegistry = XRTExtensionRegistry.load();
		return extensionRegistry;
	}

	/**
	 * Namespace aliases in scope, one level per element entered.
	 */
	public static class NsAliasStack {
		private final List<NsAliases> levels = new ArrayList<NsAliases>();

		NsAliasStack() {
			// This base level belongs to no element. A pop without a push removes it, and peek
			// then throws.
			levels.add(new NsAliases(new HashMap<String, Namespace>()));
		}

		/**
		 * Enters an element: its attributes in the namespace-alias namespace (local name a prefix,
		 * value a namespace URI) write the prefix's namespace out in that namespace, in addition to
		 * the aliases around the element.
		 */
		public void push(Element e) {
			NsAliases top = peek();
			Map<String, Namespace> targets = null;
			for (Iterator i = e.attributeIterator(); i.hasNext();) {
				Attribute a = (Attribute) i.next();
				Namespace ns;
				// An alias attribute counts only when its local name is a prefix bound on the
				// element. For xmlns:x="urn:a" with alias x="urn:b", urn:a is written out as urn:b
				// with prefix x.
				if (Processor.XRT_NSALIAS_URI.equals(a.getNamespaceURI())
						&& (ns = e.getNamespaceForPrefix(a.getName())) != null) {
					if (targets == null)
						targets = new HashMap<String, Namespace>(top.targets);
					targets.put(ns.getURI(), Namespace.get(a.getName(), a.getValue()));
				}
			}
			// Without aliases the level reuses the outer NsAliases object, and pop works the same
			// either way.
			levels.add(targets == null ? top : new NsAliases(targets));
		}

		public void pop() {
			levels.remove(levels.size() - 1);
		}

		public NsAliases peek() {
			return levels.get(levels.size() - 1);
		}
	}

	/**
	 * Namespace aliases of one level: source namespace URI to target namespace.
	 */
	public static class NsAliases {
		private final Map<String, Namespace> targets;

		NsAliases(Map<String, Namespace> targets) {
			this.targets = targets;
		}

		/**
		 * @return the namespace ns is written out in, null when it is not aliased
		 */
		public Namespace getTargetNamespace(Namespace ns) {
			// Keyed by URI only, so the prefix of ns plays no part.
			return targets.get(ns.getURI());
		}

		public boolean contains(Namespace ns) {
			return targets.containsKey(ns.getURI());
		}
	}
}
