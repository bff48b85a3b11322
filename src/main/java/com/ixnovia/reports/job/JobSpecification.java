/*
 * Holds the settings of one report job: the device chain, the destination kind and its parameters,
 * the flags for sort, filter, columns and selected rows, the locale, the function library, the
 * cancel monitor and extra context parameters. It is serializable so it can travel to the job
 * bean. The destination object is built lazily from the destination kind and parameters and is not
 * serialized. Either getter creates it, depending on whether the destination is server side.
 */
package com.ixnovia.reports.job;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.StoreManagerFactory;
import com.ixnovia.xrt.process.XPathFunctionLibrary;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Contains all necessary data to process user's data.
 */

public class JobSpecification implements Serializable {

    /**
     * Destination to which process data is sent.
     */
    private final DestEnum destination;

    /**
     * Never null nor empty; the constructor rejects a missing chain or one without devices, which
     * the job could not read.
     */
    private final Chain chain;

    /**
     * Identifies the job in JMS message properties and selectors.
     */
    private final String jobId;

    /**
     * User data placeholder.
     */
    private Object userData;

    /** Should be generified to a Map<Param class,Param object value> */
    private final Map destParams;

    /**
     * Set only for PREVIEW destinations, from the "Pages" entry of destParams.
     */
    private int previewedPagesCount;

    private final CancelMonitor cancelMonitor;

    private final boolean useSort;

    private final boolean useFilter;

    private final boolean useColumns;

    private final boolean useSelectedRows;

    private final Collection selectedPKs;
    
    private final Locale locale;

    /**
     * Transient, so after deserialization it is null and is created again on first use.
     */
    private transient Destination destInstance = null;

    private final XPathFunctionLibrary library;

    private final Map ctxParams;

    /**
     * Constructor.
     *
     * @param dest   report destination
     * @param locale locale used for creating the report
     * @param cm     cancel monitor
     * @throws ReportException if no chain is specified or it has no devices
     */
    public JobSpecification(String jobId, Chain chain, DestEnum dest, Map destParams, boolean useSort, boolean useFilter, boolean useColumns, boolean useSelectedRows, Collection currentPK, Locale locale, XPathFunctionLibrary library, CancelMonitor cm, Map ctxParams) throws ReportException {

        // The chain is checked before anything else is stored, so a rejected specification is
        // never half built.
        if (chain == null || chain.getDeviceReferences().length == 0) {
            throw new ReportException("No chain specified.");
        }
        this.chain = chain;
        this.jobId = jobId;
        this.library = library;
        destination = dest;
        this.destParams = destParams;
        userData = null;
        this.useSort = useSort;
        this.useFilter = useFilter;
        this.useColumns = useColumns;
        this.useSelectedRows = useSelectedRows;
        this.selectedPKs = currentPK;
        this.locale = locale;

        if (destination == DestEnum.PREVIEW) {
            // For PREVIEW, "Pages" must hold a decimal integer string. A missing or non-numeric
            // value throws NumberFormatException, and a null destParams throws
            // NullPointerException.
            previewedPagesCount = Integer.parseInt((String) destParams.get("Pages"));
        }

        cancelMonitor = cm;
        // A null ctxParams becomes an empty map. Otherwise the entries are copied into a new
        // HashMap, so later changes to the caller's map do not show here.
        this.ctxParams = ctxParams == null ? new HashMap() : new HashMap(ctxParams);
    }

    public DestEnum getDestEnum() {
        return destination;
    }

    /**
     * Not thread safe.
     */
    private void createDestination() throws ReportException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Creates the destination from the kind, gives it a store manager built from the "Storage
        // filter" entry of destParams, then passes it all destParams.
        destInstance = destination.newDestination();
        destInstance.setStoreManager(StoreManagerFactory.getInstance().createStoreManager((String) destParams.get("Storage filter")));
        destInstance.setParams(destParams);
    }

    public boolean isUseSelectedRows() {
        return useSelectedRows;
    }

    public Collection getSelectedPKs() {
        return selectedPKs;
    }

    public Locale getLocale() {
        return locale;
    }

    public Object getUserData() {
        return userData;
    }

    public boolean isUseSort() {
        return useSort;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public boolean isUseColumns() {
        return useColumns;
    }
    
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Not thread safe.
     */
    public Destination getClientDestination() throws ReportException {
        try {
            if (destInstance != null) {
                return destInstance;
            }
            if (destination.isServerSide()) {
                return null;
            }
            createDestination();
            return destInstance;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Not thread safe.
     */
    public Destination getServerDestination() throws ReportException {
        try {
            if (destInstance != null) {
                return destInstance;
            }
            if (!destination.isServerSide()) {
                return null;
            }
            createDestination();
            return destInstance;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isPreview() {
        return destination == DestEnum.PREVIEW;
    }

    /**
     * Only PREVIEW jobs carry a page count, so any other destination raises ReportException.
     */
    public int getPreviewedPages() throws ReportException {
        if (destination != DestEnum.PREVIEW) {
            throw new ReportException("JobSpecification.getPreviewedPages() cannot be called when destination is not Preview.");
        }
        return previewedPagesCount;
    }

    public Chain getChain() {
        return chain;
    }

    public String getJobId() {
        return jobId;
    }

    public CancelMonitor getCancelMonitor() {
        return cancelMonitor;
    }


	public XPathFunctionLibrary getFunctionLibrary() {
		return library;
	}

    /**
     * @return a Map with extra parameters for custom report processing
     */
    public Map getContextParameters() {
        return ctxParams;
    }

}
