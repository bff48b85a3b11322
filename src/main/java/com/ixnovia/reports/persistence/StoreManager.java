/*
 * Contract for format filters that turn report data into output. Destinations call save once with
 * the whole buffer, or, when isAppendable is true, appendHeader, then appendData for each block,
 * then appendFooter. print and preview send the data to a printer job or a preview instead of a
 * stream.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface implemented by all StoreManagers (filters)
 *
 */
public interface StoreManager
{
    public static final String PARAM_STORAGE_FILTER="Storage filter";

    public void save(InputStream src, OutputStream os) throws ReportException;
    public boolean isAppendable();
	public void appendHeader(OutputStream os) throws ReportException;
    public void appendData(InputStream src, OutputStream os) throws ReportException;
    public void appendFooter(OutputStream os) throws ReportException;
    public void print(InputStream src, PrinterJob pj) throws ReportException;
    public void preview(InputStream src, int pages) throws ReportException;
    public void cancel() throws ReportException;
    public String getDocumentExtension();
}
