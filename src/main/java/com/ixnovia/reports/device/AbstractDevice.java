/*
 * Holds the state that devices share: the reference and job specification given to setup, an
 * optional upstream device, and a list of listeners. Setup must run first, because isCancelled and
 * setupListeners read the fields it stores. Listeners declared in the reference are built by
 * reflection and appended in declaration order. Subclasses call the fire methods to notify each
 * listener, in list order, as data enters or leaves the device.
 */
package com.ixnovia.reports.device;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.ReportsModelException;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDevice implements Device
{
	protected AbstractDevice inputDevice = null;
	
	protected JobSpecification js;
	
	protected List listeners = new ArrayList();
	
	protected DeviceRef ref;
	
	/*
	 * (non-Javadoc)
	 * @see com.ixnovia.reports.device.Device#setup(com.ixnovia.reports.apimodel.DeviceRef, com.ixnovia.reports.job.JobSpecification)
	 */
	public void setup( DeviceRef ref, JobSpecification js ) throws ReportException
	{
		this.ref = ref;
		this.js = js;
		// Any failure while building listeners reaches the caller as a ReportException; reflection
		// errors and class casts are wrapped here.
		try
		{
			setupListeners();
		}
		catch( ReportException ex )
		{
			// Already the declared type, so it is rethrown as is rather than wrapped a second
			// time.
			throw ex;
		}
		catch( Exception ex )
		{
			throw new ReportException( ex );
		}
	}
	
	/*
	 * Instantiates and registers the listeners declared in the device reference.
	 */
	protected void setupListeners() throws ReportsModelException, ReportException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		DeviceListenerRef[] refs = ref.getListeners();
		for( int i=0; i<refs.length; i++ )
		{
			// The class name must resolve through Class.forName, or ClassNotFoundException ends
			// the loop and setup wraps it.
			Class cls = Class.forName( refs[i].getReferencedListener().getClassName() );
			// Needs an accessible no-argument constructor, and a class that is not a
			// DeviceListener fails the cast.
			DeviceListener l = (DeviceListener)cls.newInstance();
			// Setup runs before the add, so a listener whose setup throws is never registered,
			// while those built before it stay in the list.
			l.setup( refs[i], this, js );
			listeners.add( l );
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ixnovia.reports.device.Device#setInputDevice(com.ixnovia.reports.device.AbstractDevice)
	 */
	public void setInputDevice( AbstractDevice d )
	{
		this.inputDevice = d;
	}
	
	public AbstractDevice getInputDevice()
	{
		return inputDevice;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ixnovia.reports.device.Device#acceptContentType(java.lang.String)
	 */
	abstract public boolean acceptContentType( String contentType );
	
	/*
	 * (non-Javadoc)
	 * @see com.ixnovia.reports.device.Device#getContentType()
	 */
	abstract public String getContentType();
	
	/*
	 * (non-Javadoc)
	 * @see com.ixnovia.reports.device.Device#read()
	 */
	abstract public Block read() throws ReportException;
	
	protected boolean isCancelled()
	{
		// Valid only after setup, since js is stored there.
		return js.getCancelMonitor().isCancelled();
	}
	
	public void addDeviceListener( DeviceListener listener )
	{
		// No duplicate check, so a listener added twice is notified twice per event.
		listeners.add( listener );
	}
	
	public void removeDeviceListener( DeviceListener listener )
	{
		// List.remove drops only the first equal entry.
		listeners.remove( listener );
	}
	
	protected void fireOnDataIncoming( Object data )
	{
		for( int i=0; i<listeners.size(); i++ )
		{
			DeviceListener l = (DeviceListener)listeners.get( i );
			l.onDataIncoming( this, data );
		}
	}
	
	protected void fireOnDataLeaving( Object data )
	{
		for( int i=0; i<listeners.size(); i++ )
		{
			DeviceListener l = (DeviceListener)listeners.get( i );
			l.onDataLeaving( this, data );
		}
	}
}
