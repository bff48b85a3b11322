package com.ixnovia.reports.console;

/**
 * Supplies the action tree from which the console frame builds its menus.
 */
public interface ConsoleController {
	/**
	 * Return the top level actions domain context.
	 * 
	 * @return top level actions domain context
	 */
	ActionDomainContext getActionsContext();
}
