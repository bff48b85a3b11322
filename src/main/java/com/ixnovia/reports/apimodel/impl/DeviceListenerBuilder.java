/*
 * Listener counterpart of DeviceBuilder. A listener element with no ref attribute becomes a fresh
 * listener from the model. One with ref is resolved to the single installed listener of that name
 * and wrapped in a new listener reference. Each result's real object is tagged with its parent
 * property, listener or listenerRef, and then filled from the element's attributes by BeanFactory.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.DeviceListener;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public class DeviceListenerBuilder extends BeanBuilder
{

    public DeviceListenerBuilder()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnovia.reports.apimodel.impl.BeanBuilder#createBean(com.ixnovia.reports.apimodel.ReportsModel,
     *      java.util.Stack, java.lang.String, java.lang.String,
     *      java.lang.String, org.xml.sax.Attributes,
     *      com.ixnovia.reports.apimodel.ReportsModelFactory)
     */
    public Object createBean(ReportsModel model, Stack st, String namespaceURI, String localName, String qName,
            Attributes atts, ReportsModelFactory factory) throws ReportsModelFactoryException,
            ReportsModelVisitorException
    {
        if (atts.getValue("ref") == null)
        {
            DeviceListener listener = model.newDeviceListener();
            DeviceListenerImpl impl = (DeviceListenerImpl) listener.getRealObject();
            impl.setParentProperty("listener");
            return listener;

        }
        else
        {
            String refName = atts.getValue("ref");
            // NameFilter here is the package's own top-level class, not DeviceBuilder's inner one;
            // it carries only the name.
            DeviceListener[] listeners = model.getInstalledListeners(new NameFilter(refName));
            // Zero installed listeners with that name, or several sharing it, both raise
            // IllegalStateException and abort building.
            if (listeners.length != 1) { throw new IllegalStateException("missing installed listener " + refName); }
            DeviceListenerRef ref = model.newDeviceListenerRef(listeners[0]);
            DeviceListenerRefImpl impl = (DeviceListenerRefImpl) ref.getRealObject();
            impl.setParentProperty("listenerRef");
            return ref;
        }
    }

}
