package com.ixnovia.reports.console;

import javax.swing.Action;

/**
 * An action that also knows where it sits in the menu tree.
 */
public interface ConsoleAction extends Action {
	/**
	 * @return context of given action that looks something like <code>&File/&Open</code>.
	 */
	public String getContext();
}
