/*
 * Wraps FOP's FO tree builder so a report run can be stopped from another thread. cancel() sets a
 * flag, and each document and element callback checks it before and after delegating to the
 * superclass. A set flag aborts the parse by throwing a SAXException that wraps a ReportException.
 * Character data is silently dropped once cancelled, because that callback declares no checked
 * exception; the next element or document event then raises the abort.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import org.apache.fop.fo.FOTreeBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancellableFOTreeBuilder extends FOTreeBuilder
{
	/**
	 * Read and written here only through the synchronized accessors, so a cancel made on another
	 * thread is seen by the parsing thread.
	 */
	protected boolean cancel=false;
	
	public synchronized void cancel()
	{
		cancel=true;
	}
	
	public synchronized boolean isCancelled()
	{
		return cancel;
	}

	public void endDocument() throws SAXException
	{
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
		super.endDocument();
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
	}
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
		super.endElement(uri,localName,qName);
		// Checked again after delegating, so a cancel that arrived while the superclass handled
		// the event stops the parse at once instead of at the next callback.
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
	}

	public void characters(char[] ch,int start,int length)
	{
		if(!isCancelled())
			super.characters(ch,start,length);
	}
	public void startDocument() throws SAXException
	{
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
		super.startDocument();
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
	}
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
		super.startElement(uri,localName,qName,attributes);
		if(isCancelled())
			throw new SAXException(new ReportException("FO tree building cancelled."));
	}


}
