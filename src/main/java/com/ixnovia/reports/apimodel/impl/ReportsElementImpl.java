/*
 * Base class shared by the reports model elements. It keeps the name, bundle key, localized name,
 * the owning model and an optional proxy, and walks the children for visitors. Changes through a
 * setter are guarded by a lock: getSetter hands out one setter at a time, and that setter's
 * release frees the lock and makes the setter unusable. Transient fields such as the model, setter
 * and proxy are null after deserialization until they are set again.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.ImmutableElementException;
import com.ixnovia.reports.apimodel.ReleaseSetterException;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsElementSetter;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;
import com.ixnovia.reports.apimodel.SetterNotAvailableException;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.ResourceBundle;

public abstract class ReportsElementImpl implements ReportsElement,
		Serializable {
	protected transient String parentProperty;

	protected String name;
	protected transient ReportsModel model;
	protected transient Setter setter;
	protected String bundleKey;
	protected transient Object proxy;
	private String localized;

	public ReportsElementImpl(ReportsModel model) {
		this.model = model;
	}

	public void acceptChildren(ReportsModelVisitor visitor, Object param)
			throws IllegalArgumentException, ReportsModelVisitorException {
		// Visits each child in the order getChildren returns them.
		ReportsElement[] elms = getChildren();
		int ll = elms.length;
		for (int i = 0; i < ll; i++) {
			elms[i].accept(visitor, param);
		}
	}

	public ReportsModel getReportsModel() {
		// A proxy attached to the model takes precedence over the model itself; the model must
		// have been set first.
		ReportsModel proxy = (ReportsModel) model.getProxyObject();
		if (proxy == null) {
			return model;
		} else {
			return proxy;
		}
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.name = id;
	}

	public String getLocalizedName() {
		// The localized string from setResourceBundle wins over the plain name.
		if (localized != null) {
			return localized;
		}
		return getName();
	}

	public void setName(String name) {
		this.name = name;

	}

	public boolean hasChildren() {
		// Builds the full children array just to test its length, so subclasses that resolve
		// params here may throw IllegalStateException.
		ReportsElement[] elms = getChildren();
		return elms.length == 0 ? false : true;
	}

	public String getParentProperty() {
		return parentProperty;
	}

	public void setParentProperty(String parentProperty) {
		this.parentProperty = parentProperty;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	public void setBundleKey(String bundleKey) {
		this.bundleKey = bundleKey;
	}

	public void setModel(ReportsModel model) {
		this.model = model;
	}

	protected abstract Setter createSetter();

	@Override
	public String toString() {
		return getLocalizedName();
	}

	// only one setter may be handed out until it is released
	public synchronized Setter getSetter() throws SetterNotAvailableException,
			ImmutableElementException {
		// A second call before release throws SetterNotAvailableException, even from the same
		// thread.
		if (setter == null) {
			setter = createSetter();
			return setter;
		} else {
			throw new SetterNotAvailableException("setter is locked");
		}
	}

	public synchronized Setter getSetter(Object constraint)
			throws SetterNotAvailableException, ImmutableElementException {
		// Shares the lock with getSetter(): a setter from either one must be released before the
		// next is handed out.
		if (setter == null) {
			setter = createSetter();
			return setter;
		} else {
			throw new SetterNotAvailableException("setter is locked");
		}
	}

	class ReportsElementSetterImpl implements ReportsElementSetter {
		/**
		 * Per-setter flag: once this setter is released it rejects every change, even after a new
		 * setter is handed out.
		 */
		private boolean released = false;

		protected void checkReleased() throws SetterException {
			if (released) {
				throw new SetterException("setter is already released");
			}
		}

		public void setBundleKey(String bundleKey) throws SetterException {
			checkReleased();
			ReportsElementImpl.this.bundleKey = bundleKey;
		}

		public void setName(String id) throws SetterException {
			checkReleased();
			name = id;
		}

		public void setModel(ReportsModel model) throws SetterException {
			checkReleased();
			ReportsElementImpl.this.model = model;
		}

		public void release() throws ReleaseSetterException {
			// A second release throws, so a stale setter can never clear the lock held by a later
			// one.
			if (released) {
				throw new ReleaseSetterException("setter is already released");
			}
			// Synchronized on the outer element, as getSetter is, so getSetter sees the lock free.
			synchronized (ReportsElementImpl.this) {
				setter = null;
			}
			released = true;

		}

	}

	public Object getRealObject() {
		return this;
	}

	public Object getProxyObject() {
		return this.proxy;
	}

	public void setProxyObject(Object proxy) {
		this.proxy = proxy;

	}

	public void setResourceBundle(ResourceBundle rb) {
		// Whatever the helper returns is stored; when it is null, getLocalizedName falls back to
		// the name.
		this.localized = ResourceBundleHelper.getString(rb, getBundleKey());

	}

}
