/*
 * Saves the converted report as a repository document under the principal's reports folder; for
 * example, principal u1 with name q1.rtf gives /home/u1/reports/q1.rtf. The name and principal
 * come from setParams. Unless cancelled, onFinished attaches the repository controller and rejects
 * parent segments in either part. It then creates the document, writes the buffer through the
 * store manager, and detaches in finally.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Map;

public class RepositoryDestination extends Destination
{
    public static final String PARAM_NAME_DOCUMENT_NAME = "DocumentName";

    protected String dname;
    protected String principal;

    public void setParams(Map params)
    {
        dname = (String) params.get(PARAM_NAME_DOCUMENT_NAME);
        principal = (String) params.get(PRINCIPAL_NAME);
    }

    public void onInitialize() throws ReportException
    {
    }

    public void onFinished() throws ReportException
    {
        if(isCancelled())
	      	return;
		// Attached outside the try; the detach in finally runs whether the path check, document
		// creation or save succeeds or fails.
		RepositoryController.attach();
        try
        {
	    	Log.prn("Serializing to document "+dname);
	    	// Both parts are checked because either one could otherwise lead the path out of the
	    	// principal's reports folder through .. segments.
	    	if(hasParentSegment(principal) || hasParentSegment(dname))
	    		throw new ReportException("Invalid document path: " + principal + "/" + dname);
	    	String docPath = "/home/" + principal + "/reports/" + dname;
            RepositoryDocument doc = RepositoryController.createDocument(docPath, true);
            try(OutputStream os = doc.getOutputStream())
            {
                byte[] report = output.toByteArray();
                sm.save(new ByteArrayInputStream(report), os);
            }
        }
        catch(Exception e)
        {
			throw new ReportException(e);
        }
        finally
        {
			RepositoryController.detach();
        }
    }

    /**
     * Splits on forward and back slashes and reports whether any segment, ignoring surrounding
     * whitespace, is exactly ..; for example a/ ../b gives true, a..b gives false, and null gives
     * false.
     */
    private static boolean hasParentSegment(String path)
    {
        if(path == null)
            return false;
        String[] parts = path.split("[/\\\\]");
        for(int i = 0; i < parts.length; i++)
        {
            if(parts[i].trim().equals(".."))
                return true;
        }
        return false;
    }
}
