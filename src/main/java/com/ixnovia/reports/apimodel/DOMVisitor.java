/*
 * Model visitor that also exposes a W3C DOM Document through getDocument.
 */
package com.ixnovia.reports.apimodel;

import org.w3c.dom.Document;

public interface DOMVisitor extends ReportsModelVisitor {

	public Document getDocument();
}
