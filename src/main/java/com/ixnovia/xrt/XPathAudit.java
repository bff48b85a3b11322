package com.ixnovia.xrt;

import java.util.List;

/**
 * Audit of one XPath evaluation, bound as the xrt:audit variable. Each evaluation starts with it
 * off; ri(0) used within a location path switches it on. An evaluation that ends with it on makes
 * it ready, with the number of nodes the query produced as its production size.
 */
public class XPathAudit {
	private boolean on;
	private boolean ready;
	private int locationPathDepth;
	private int productionSize;

	/**
	 * Starts an evaluation: the audit is off and not ready.
	 */
	public void begin() {
		on = false;
		ready = false;
		locationPathDepth = 0;
		productionSize = 0;
	}

	/**
	 * Ends an evaluation with the result the query produced.
	 */
	public void end(Object result) {
		// Non-list results, such as numbers, strings or booleans, give a production size of 0.
		ready = on;
		if (ready)
			productionSize = result instanceof List ? ((List) result).size() : 0;
	}

	/**
	 * Marks the start of a location path predicate's evaluation.
	 */
	public void enterLocationPath() {
		// A counter, not a flag: in a[b[c]] the inner predicate runs at depth 2, and the audit
		// stays within a location path until both predicates are left.
		locationPathDepth++;
	}

	/**
	 * Marks the end of a location path predicate's evaluation.
	 */
	public void leaveLocationPath() {
		locationPathDepth--;
	}

	public boolean isWithinLocationPath() {
		return locationPathDepth > 0;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public boolean isReady() {
		return ready;
	}

	public int getProductionSize() {
		return productionSize;
	}

	public void setProductionSize(int productionSize) {
		this.productionSize = productionSize;
	}
}
