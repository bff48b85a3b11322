package com.ixnovia.xrt.process;

import com.ixnovia.xrt.XPathAudit;

import java.util.Iterator;
import java.util.Locale;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.jaxen.Context;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom4j.Dom4jXPath;
import org.jaxen.expr.BinaryExpr;
import org.jaxen.expr.Expr;
import org.jaxen.expr.FilterExpr;
import org.jaxen.expr.FunctionCallExpr;
import org.jaxen.expr.LocationPath;
import org.jaxen.expr.PathExpr;
import org.jaxen.expr.Predicate;
import org.jaxen.expr.Step;
import org.jaxen.expr.UnaryExpr;

/**
 * Source data of one dom4j document, queried by audited XPaths.
 */
public class JaxenSourceData implements SourceData {
	private final Document document;

	public JaxenSourceData(Document document) {
		this.document = document;
	}

	public void initialize(Branch templ) {
	}

	public void finish() {
	}

	/**
	 * @return false: the one document is all the data
	 */
	public boolean loadNext() {
		return false;
	}

	/**
	 * @return the document
	 */
	public Object getNode() {
		return document;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Compiles a query into an XPath whose evaluations are audited by the xrt:audit variable of its
	 * variable context.
	 */
	public XPath getXPath(String query) throws JaxenException {
		return new AuditedXPath(query);
	}

	private static class AuditedXPath extends Dom4jXPath {
		AuditedXPath(String query) throws JaxenException {
			super(query);
			markPredicates(getRootExpr());
		}

		public Object evaluate(Object node) throws JaxenException {
			XPathAudit audit = (XPathAudit) getVariableContext().getVariableValue(XRTContext.NS, "xrt", "audit");
			audit.begin();
			Object result = super.evaluate(node);
			audit.end(result);
			return result;
		}
	}

	/**
	 * Wraps the predicates of the location path steps within expr so that the audit knows when
	 * one of them is being evaluated.
	 */
	private static void markPredicates(Expr expr) {
		if (expr instanceof LocationPath) {
			for (Iterator steps = ((LocationPath) expr).getSteps().iterator(); steps.hasNext();) {
				for (Iterator preds = ((Step) steps.next()).getPredicates().iterator(); preds.hasNext();) {
					Predicate pred = (Predicate) preds.next();
					markPredicates(pred.getExpr());
					pred.setExpr(new LocationPathPredicate(pred.getExpr()));
				}
			}
		} else if (expr instanceof PathExpr) {
			markPredicates(((PathExpr) expr).getFilterExpr());
			markPredicates(((PathExpr) expr).getLocationPath());
		} else if (expr instanceof FilterExpr) {
			markPredicates(((FilterExpr) expr).getExpr());
			for (Iterator preds = ((FilterExpr) expr).getPredicates().iterator(); preds.hasNext();) {
				markPredicates(((Predicate) preds.next()).getExpr());
			}
		} else if (expr instanceof BinaryExpr) {
			markPredicates(((BinaryExpr) expr).getLHS());
			markPredicates(((BinaryExpr) expr).getRHS());
		} else if (expr instanceof UnaryExpr) {
			markPredicates(((UnaryExpr) expr).getExpr());
		} else if (expr instanceof FunctionCallExpr) {
			for (Iterator params = ((FunctionCallExpr) expr).getParameters().iterator(); params.hasNext();) {
				markPredicates((Expr) params.next());
			}
		}
	}

	/**
	 * Expression of a location path step's predicate, evaluated within the audit's location path.
	 */
	private static class LocationPathPredicate implements Expr {
		private Expr expr;

		LocationPathPredicate(Expr expr) {
			this.expr = expr;
		}

		public String getText() {
			return expr.getText();
		}

		public Expr simplify() {
			expr = expr.simplify();
			return this;
		}

		public Object evaluate(Context context) throws JaxenException {
			XPathAudit audit = (XPathAudit) context.getVariableValue(XRTContext.NS, "xrt", "audit");
			audit.enterLocationPath();
			try {
				return expr.evaluate(context);
			} finally {
				audit.leaveLocationPath();
			}
		}
	}
}
