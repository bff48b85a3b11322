/*
 * Chain element holding an ordered list of device references plus a storage filter string.
 * References are added directly through setDeviceRef or through the setter returned by
 * createSetter, whose methods each call checkReleased first. The list is transient, so custom
 * writeObject and readObject store the filter, then a count, then each reference; the two methods
 * must keep that order in step. When the chain has a proxy, getDeviceReferences and accept hand
 * out proxies instead of raw objects.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ChainSetter;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChainImpl extends ReportsElementImpl implements Chain,
	Serializable
{

    /**
     * Serialized with writeUTF, which needs a non-null string; starts empty.
     */
    protected String storageFilter = "";

    /**
     * Transient so default serialization skips it; writeObject and readObject carry it by hand.
     */
    private transient List refs = new ArrayList();

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {

        ois.defaultReadObject();
        // Reads in the order writeObject wrote: filter first, then the count, then that many
        // references; a count of 2 reads two objects.
        storageFilter = ois.readUTF();
        int size = ois.readInt();
        // Rebuilt here because field initializers of a Serializable class do not run on
        // deserialization, so the list is still null after defaultReadObject.
        refs = new ArrayList(size);
        for (int i = 0; i < size; i++)
        {
            refs.add(ois.readObject());
        }
    }

    public String getStorageFilter()
    {

        return this.storageFilter;
    }

    public void setStorageFilter(String storageFilter)
    {

        this.storageFilter = storageFilter;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {

        oos.defaultWriteObject();
        oos.writeUTF(storageFilter);
        oos.writeInt(refs.size());
        Iterator iterator = refs.iterator();
        while (iterator.hasNext())
        {
            // Every element must be a DeviceRef; anything else fails the cast here.
            DeviceRef deviceRef = (DeviceRef) iterator.next();
            oos.writeObject(deviceRef);
        }
    }

    public ChainImpl(ReportsModel model)
    {
        super(model);
    }

    public DeviceRef[] getDeviceReferences()
    {
        // Without a proxy the stored references are returned as they are; with one, each reference
        // is swapped for its own proxy object, so callers of a proxied chain only see proxied
        // references.
        if (getProxyObject() == null)
        {
            return (DeviceRef[]) refs
                    .toArray(new DeviceRef[refs.size()]);
        }
        else
        {
            List al = new ArrayList();
            Iterator iterator = refs.iterator();
            while (iterator.hasNext())
            {
                DeviceRef ref = (DeviceRef) iterator.next();
                al.add(ref.getProxyObject());
            }
            return (DeviceRef[]) al
                    .toArray(new DeviceRef[al.size()]);
        }

    }

    public void setDeviceRef(DeviceRef ref)
    {
        refs.add(ref);
    }

    public ReportsElement[] getChildren()
    {
        // Device references are the chain's only children, so visitors reach them through this
        // list.
        return getDeviceReferences();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnovia.reports.apimodel.ReportsElement#accept(com.ixnovia.reports.apimodel.ReportsModelVisitor,
     *      java.lang.Object)
     */
    public void accept(ReportsModelVisitor visitor, Object param)
        throws IllegalArgumentException, ReportsModelVisitorException
    {
        // Visits through the proxy when one exists, so the visitor sees the same wrapper that
        // callers hold.
        Chain proxy = (Chain) getProxyObject();
        if (proxy == null)
        {
            visitor.visit(this, param);
        }
        else
        {
            visitor.visit(proxy, param);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixnovia.reports.apimodel.impl.ReportsElementImpl#createSetter()
     */
    protected Setter createSetter()
    {
        return new ChainSetterImpl();
    }

    class ChainSetterImpl extends ReportsElementImpl.ReportsElementSetterImpl
            implements ChainSetter
    {
        ChainSetterImpl()
        {
            super();
        }

        public void addDeviceReference(DeviceRef reference)
            throws SetterException
        {
            checkReleased();
            refs.add(reference);
        }

        public void insertDeviceReference(int index, DeviceRef reference)
            throws SetterException
        {
            checkReleased();
            // Follows List.add(int, Object): index runs from 0 up to the current size, otherwise
            // IndexOutOfBoundsException.
            refs.add(index, reference);
        }

        public void removeDeviceReference(DeviceRef reference)
            throws SetterException
        {
            checkReleased();
            // Removes only the first equal entry; a reference not in the list is ignored.
            refs.remove(reference);
        }

        public void setStorageFilter(String filter) throws SetterException
        {
            checkReleased();
            storageFilter = filter;
        }
    }

}
