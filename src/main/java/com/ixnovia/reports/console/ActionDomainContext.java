package com.ixnovia.reports.console;

/**
 * A menu-level context that groups child contexts under a label and mnemonic.
 */
public interface ActionDomainContext extends ActionContext {
	/**
	 * Return mnemonic of this domain context.
	 * 
	 * @return hot key mnemonic
	 */
	int getMnemonic();
	
	/**
	 * Getter for domain context label.
	 * 
	 * @return domain name
	 */
	String getLabel();
	
	/**
	 * Dispatches each child context to the visitor with the same parameter, in the order they were
	 * added.
	 */
	void acceptChildren( ActionContextVisitor vis, Object param );
}
