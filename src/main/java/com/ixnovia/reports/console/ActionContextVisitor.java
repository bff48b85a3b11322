package com.ixnovia.reports.console;

/**
 * Visitor interface for the <code>ActionContext</code> .
 *
 */
public interface ActionContextVisitor {
	/**
	 * Visit the simple action context. Implementing classes should support
	 * visit() method too, because simple action context is also an
	 * action context.(it holds the reference to action)
	 * 
	 * @param ctx - action context that is subject of visiting
	 */
	void visit( ActionContext ctx, Object param );
	
	/**
	 * Visit action domain context.
	 * 
	 * @param ctx - action context that is subject of visiting
	 */
	void visit( ActionDomainContext ctx, Object param );
}
