/*
 * Builder for device elements. Without a ref attribute it creates a new device from the model;
 * with one it looks up the installed device of that name and wraps it in a new device reference.
 * Each result's real object gets a parent property naming its kind before BeanFactory copies
 * attributes onto it.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Filter;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;

import java.util.Stack;

import org.xml.sax.Attributes;

public class DeviceBuilder extends BeanBuilder
{
    /**
     * Accepts an element only when its name equals the given one exactly; an element whose name is
     * null throws NullPointerException here.
     */
    class NameFilter implements Filter
    {

        private String name;

        public NameFilter(String name)
        {
            this.name = name;
        }

        public boolean accept(ReportsElement element)
        {
            if (element.getName().equals(name)) return true;
            else return false;
        }

    }

    public Object createBean(ReportsModel model, Stack st, String namespaceURI,
            String localName, String qName, Attributes atts,
            ReportsModelFactory factory) throws ReportsModelFactoryException,
            ReportsModelVisitorException
    {
        if (atts.getValue("ref") == null)
        {
            Device device = model.newDevice();
            DeviceImpl impl = (DeviceImpl) device.getRealObject();
            impl.setParentProperty("device");
            return device;

        }
        else
        {
            String refName = atts.getValue("ref");
            Device[] devs = model.getInstalledDevices(new NameFilter(refName));
            // Exactly one match is required; no match or several devices with the same name both
            // stop building with IllegalStateException.
            if (devs.length != 1) { throw new IllegalStateException(
                    "missing installed device " + refName); }
            DeviceRef ref = model.newDeviceRef(devs[0]);
            DeviceRefImpl impl = (DeviceRefImpl) ref.getRealObject();
            impl.setParentProperty("deviceRef");
            return ref;
        }
    }
}
