package com.ixnovia.reports.console;

import javax.swing.Action;

/**
 * Defines the internal interface that defines ActionContext element.
 * 
 *
 */
public interface ActionContext {
	/**
	 * Getter for Action, held by this context. 
	 * @return Action that is held by this context
	 */
	Action getAction();
	
	/**
	 * Dispatch method that allows context visitor to choose appropriate
	 * <code>vist(...)</code> method dynamically.
	 * 
	 * @param vis actual visitor
	 * @param param arbitrary singature that allows visitor to pass some context specific data in a safe manner.
	 */
	void accept( ActionContextVisitor vis, Object param );
}
