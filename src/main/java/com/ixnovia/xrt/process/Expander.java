package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XRTException;

/**
 * Expands the template node the context's entry points at into the context's hook.
 */
public interface Expander {

	/**
	 * Gives the context whose entry and hook the other methods read and write.
	 */
	public void setContext(XRTContext ctx);

	/**
	 * @return true if this expander handles the current entry
	 */
	public boolean accept();

	/**
	 * Evaluates the current entry against the source data.
	 */
	public Result eval() throws SourceDataException;

	/**
	 * Writes the result of eval into the hook.
	 */
	public void expand(Result result) throws XRTException;

	/**
	 * Writes the default output used when the evaluation produced nothing.
	 */
	public void expandDefault() throws XRTException;

	/**
	 * Removes this expander's instructions from the hook.
	 */
	public void normalize();
}
