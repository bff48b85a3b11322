package com.ixnovia.xrt.process;

import java.util.Locale;

import org.dom4j.Branch;

/**
 * Handler selecting each entry in source data in for-each like structure.
 */
public interface SourceData
{
    /**
     * Initialize process
     */
    public void initialize(Branch templ) throws SourceDataException;

    /**
     * Cleanup taks after process is finished
     */
    public void finish();

    /**
     * Moves to next node according to select attribute of level node.
     * 
     * @return true for new node succesfully fetched, false if there is no more data.
     */
    public boolean loadNext() throws SourceDataException;

    /**
     * Return element hiding source data node query. Note, that is true iff loadNext has 
     * returned true. Also notice that returned object must be immutable and SourceData
     * does not assume anything about its implementation.
     * 
     * @return Currently fetched node in source data. 
     */
    public Object getNode();

    /**
     * @return Locale of the source data.
     */
    public Locale getLocale();
    
}
