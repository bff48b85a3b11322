/*
 * Converts an XSL-FO stream to RTF with the JFOR converter. It is not appendable, so destinations
 * buffer the whole report and call save once. The append, print and preview operations all throw
 * UnsupportedOperationException, and cancel does nothing.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.jfor.jfor.converter.Converter;
import org.xml.sax.InputSource;

/**
 * Store manager for FO to RTF (Rich Text Format) transformation
 * using JFOR library
 *
 */
public class RTFStoreManager implements StoreManager {
    
    public RTFStoreManager() throws ReportException
    {
    }
    
    public synchronized void cancel() throws ReportException
    {
    }
	
    public String getDocumentExtension() {
        return "rtf";
    }

    public void save(InputStream src, OutputStream os) throws ReportException
    {
		try
		{
            // The FO input is read from the raw byte stream, so its character encoding is taken
            // from the XML declaration or the parser default.
            InputSource is = new InputSource(src);
            OutputStreamWriter wr = new OutputStreamWriter(os);
            // the converter writes the RTF output while being constructed
            new Converter(is, wr, Converter.createConverterOption());
            // Closing the writer flushes the RTF text and also closes the output stream passed in
            // by the destination.
            wr.close();
		}
		catch(Exception e)
		{
			// Any failure, checked or not, escapes as a RuntimeException rather than the declared
			// ReportException.
			throw new RuntimeException(e);
		}
	}
	
	public boolean isAppendable() 
	{
	    return false;
	}
	
	public void appendHeader(OutputStream os) throws ReportException
	{
	    throw new UnsupportedOperationException();
	}
	
	public void appendData(InputStream src, OutputStream os) throws ReportException
	{
	    throw new UnsupportedOperationException();
	}
	
	public void appendFooter(OutputStream os) throws ReportException
	{
	    throw new UnsupportedOperationException();
	}
	
    public void print(InputStream src, PrinterJob pj) throws ReportException
    {
        throw new UnsupportedOperationException("Print operation is not implemented for rtf text filter.");
    }
	
    public void preview(InputStream src, int pages) throws ReportException
    {
        throw new UnsupportedOperationException("Preview operation is not implemented for rtf text filter.");
    }	
	
}
