/*
 * Common base of the model nodes: plain and localized names with a bundle key, visitor dispatch
 * over the node and its children, child access, the owning ReportsModel, and acquisition of a
 * Setter for changing the node.
 */
package com.ixnovia.reports.apimodel;

import com.ixnovia.proxies.ProxiedObject;

import java.util.ResourceBundle;

public interface ReportsElement extends ProxiedObject {

    public String getName();
	
	public String getLocalizedName();
	
	public String getBundleKey();
	
	/**
	 * Visitor errors surface as ReportsModelVisitorException, and an unsuitable argument surfaces
	 * as IllegalArgumentException.
	 */
	public void accept(ReportsModelVisitor visitor, Object obj) throws IllegalArgumentException, ReportsModelVisitorException;
	
	public void acceptChildren(ReportsModelVisitor visitor, Object obj) throws IllegalArgumentException, ReportsModelVisitorException;
	
    public boolean hasChildren();
    
    public ReportsElement[] getChildren();
    
	/**
	 * Both getSetter forms fail with SetterNotAvailableException or ImmutableElementException when
	 * the node cannot be changed.
	 */
	public Setter getSetter() throws SetterNotAvailableException, ImmutableElementException;
	
	public ReportsModel getReportsModel();

	public Setter getSetter(Object source) throws SetterNotAvailableException, ImmutableElementException;
	
	public void setResourceBundle(ResourceBundle bundle);
	
}
