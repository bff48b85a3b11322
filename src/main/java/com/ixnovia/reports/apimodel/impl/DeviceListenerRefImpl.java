/*
 * Models a reference to a device listener inside the reports model: it holds the referenced
 * listener, a ref string and optional params of its own. Reads go through getParams, which falls
 * back to the listener's params and returns an attached proxy in place of the params object.
 * getChildren exposes those params as the only child for visitors. The setter from getSetter
 * writes the same fields until it is released.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.DeviceListener;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceListenerRefSetter;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelException;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;
import com.ixnovia.util.Log;

public class DeviceListenerRefImpl extends ReportsElementImpl implements
		DeviceListenerRef {

	/**
	 * Transient, so default serialization does not keep the referenced listener.
	 */
	private transient DeviceListener refListener;
	private String ref;

	private Params param;

	public DeviceListenerRefImpl(ReportsModel model, DeviceListener listener) {
		super(model);
		this.refListener = listener;
	}

	@Override
	protected Setter createSetter() {
		return new DeviceListenerRefSetterImpl();
	}

	public void accept(ReportsModelVisitor visitor, Object param)
			throws IllegalArgumentException, ReportsModelVisitorException {
		visitor.visit(this, param);

	}

	public ReportsElement[] getChildren() {
		try {
			// The params are the only child; a lookup failure is logged and rethrown unchecked,
			// carrying only its message.
			ReportsElement[] elms = { getParams() };
			return elms;
		} catch (ReportsModelException e) {
			Log.err(e);
			throw new IllegalStateException(e.getMessage());
		}
	}

	public DeviceListener getReferencedListener() {
		return this.refListener;
	}

	public void setRef(String ref) {
		this.ref = ref;

	}

	public void setParams(Params params) {
		this.param = params;

	}

	public Params getParams() throws ReportsModelException {
		try {
			// fall back to the referenced listener's params when none are set
			if (param == null) {
				DeviceListener ref = getReferencedListener();
				// The listener's params are stored in param, so later calls keep them even if the
				// reference is changed afterwards; a null listener ends in the catch as a
				// ReportsModelException.
				param = ref.getParams();
			}
			Params proxy = (Params) param.getProxyObject();
			if (proxy != null) {
				return proxy;
			}
			return param;
		} catch (Exception e) {
			throw new ReportsModelException(e);
		}
	}

	class DeviceListenerRefSetterImpl extends ReportsElementSetterImpl
			implements DeviceListenerRefSetter {

		DeviceListenerRefSetterImpl() {
			super();
		}

		public void setParams(Params params) throws SetterException {
			checkReleased();
			param = params;
		}

		public void setReference(DeviceListener listener)
				throws SetterException {
			checkReleased();
			refListener = listener;

		}

	}
}
