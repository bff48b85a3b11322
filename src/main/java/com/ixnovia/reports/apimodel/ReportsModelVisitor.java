/*
 * Visitor over the model, with one visit overload for each element type; the argument object is
 * passed through unchanged from accept and acceptChildren.
 */
package com.ixnovia.reports.apimodel;

public interface ReportsModelVisitor 
{
	/**
	 * Java chooses the overload by static type, so callers dispatch through ReportsElement.accept
	 * rather than calling visit directly.
	 */
	public void visit(Chain chain, Object argument) throws ReportsModelVisitorException;

	public void visit(Device device, Object argument) throws ReportsModelVisitorException;

	public void visit(ReportsModel model, Object argument) throws ReportsModelVisitorException;

	public void visit(Params params, Object argument) throws ReportsModelVisitorException;

	public void visit(DeviceRef deviceRef, Object argument) throws ReportsModelVisitorException;
	
	public void visit(DeviceListener deviceListener, Object argument) throws ReportsModelVisitorException;
	
	public void visit(DeviceListenerRef deviceListener, Object argument) throws ReportsModelVisitorException;
	
}
