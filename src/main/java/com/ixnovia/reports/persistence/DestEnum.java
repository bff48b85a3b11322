/*
 * Typesafe enumeration of report destination kinds, each tying a name to the Destination subclass
 * that handles it and a server-side flag. Every constant adds itself to a static list when
 * constructed and takes its list index as its ordinal. Deserialization maps the stored ordinal
 * back to the registered instance, so comparing kinds by identity keeps working.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DestEnum implements Serializable
{
	
	private transient String name;
	private transient Class destClass;
	private transient boolean serverSide;
	/**
	 * The only serialized field; it is the constant's position in members, so reordering the
	 * constants below changes what stored values resolve to.
	 */
	private int ordinal;
	/**
	 * Declared above the constants so that it is already initialized when their constructors add
	 * to it.
	 */
	private static transient List members=new ArrayList();
	
	private DestEnum(String name, Class destClass, boolean serverSide)
	{
		this.name=name;
		this.destClass=destClass;
		this.serverSide=serverSide;
		this.ordinal=members.size();
		members.add(this);
	}
	
	public String toString()
	{
		return name;
	}
	

	/**
	 * Builds a new destination through the class's no-argument constructor and stamps it with this
	 * kind; reflection failures are wrapped in ReportException.
	 */
	public Destination newDestination() throws ReportException
	{
		try
		{
			Destination dest=(Destination)destClass.newInstance();
			dest.setType(this);
			return dest;
		}
		catch(InstantiationException e)
		{
			throw new ReportException(e);
		}
		catch(IllegalAccessException e)
		{
			throw new ReportException(e);
		}
	}
	
	public boolean isServerSide()
	{
		return serverSide;
	}
	
	private Object readResolve()
	{
		return members.get(ordinal);
	}
	
	// Dest types
	
	public static final DestEnum LOCAL_FILE=new DestEnum("LOCAL_FILE",FileDestination.class,false);
	public static final DestEnum SERVER_PRINTER=new DestEnum("SERVER_PRINTER",PrinterDestination.class,true);
	public static final DestEnum LOCAL_PRINTER=new DestEnum("LOCAL_PRINTER",PrinterDestination.class,false);
	public static final DestEnum EMAIL=new DestEnum("EMAIL",EmailDestination.class,true);
	public static final DestEnum FAX=new DestEnum("FAX",NullDestination.class,true);
	public static final DestEnum REPOSITORY=new DestEnum("REPOSITORY",RepositoryDestination.class,true);
	public static final DestEnum HTTP=new DestEnum("HTTP",HttpDestination.class,true);
	public static final DestEnum PREVIEW=new DestEnum("PREVIEW",PreviewDestination.class,false);
	public static final DestEnum MEMORY=new DestEnum("MEMORY",MemoryDestination.class,false);
	
}
