package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;

/**
 * This class serves as Factory for creating {@link StoreManager} objects 
 *
 */
public class StoreManagerFactory {
    
    /**
     * System property whose value, if set, names a StoreManagerFactory subclass that getInstance
     * loads reflectively; it needs an accessible no-argument constructor.
     */
    public final static String storeManagerProperty = "com.ixnovia.reports.StoreManagerFactory";

    protected StoreManagerFactory() {}
    
    
    private static StoreManagerFactory instance = null;
    
    /**
     * This method creates and a new instance of StoreManagerFactory subclass if found in the system properties or 
     * return an instance of default implementation. In case that instance was already obtained the same one is 
     * returned, any subsequent calls of this method will not create any new instances 
     * @return default subclass implementation of StoreManagerFactory or instance of the class defined in the system properties. 
     */
    public static StoreManagerFactory getInstance(){
        // The cached instance is checked without synchronization, so two threads calling first at
        // the same time can each build one and the last assignment wins.
        if(instance != null) return instance;
        
        String storeManagerFactoryName = System.getProperty(storeManagerProperty);

        // With the property unset, the base factory is used and cached, and later changes to the
        // property have no effect.
        if(storeManagerFactoryName == null){
            instance = new StoreManagerFactory();
            return instance;
        }
        
        try {
            // The loaded class must extend StoreManagerFactory or the cast throws
            // ClassCastException; no instance is cached then, so the next call tries again.
            instance = (StoreManagerFactory) Class.forName(storeManagerFactoryName).newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        
        return instance;
    }
    
    /**
     * This method creates a new instance of {@link StoreManager} according to parameter value. 
     * If it is one of the predefined values ("plain", "fop", "pdf", "rtf" or "xmlappender"), 
     * parameter is treated as an identifier and proper instance is created, 
     * otherwise it is treated as a class name and instance of this class is created.
     * @param smid Predefined values ("plain", "fop", "pdf", "rtf" or "xmlappender"). 
     * @return New instance of StoreManager 
     * @throws ReportException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public StoreManager createStoreManager(String smid) throws ReportException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Identifiers are matched case-insensitively, and "fop" and "pdf" map to the same manager;
        // a null smid matches none and reaches Class.forName below.
        if("plain".equalsIgnoreCase(smid)){
            return new PlainTextStoreManager();
        } else if("fop".equalsIgnoreCase(smid) || "pdf".equalsIgnoreCase(smid)){
            return new FOPStoreManager();
        } else if("rtf".equalsIgnoreCase(smid)){
            return new RTFStoreManager();
        } else if("xmlappender".equalsIgnoreCase(smid)){
            return new XmlAppenderStoreManager();
        } else {
            // Any other value is a fully qualified class name with a public no-argument
            // constructor; it is instantiated before the type check, so its constructor runs even
            // when the check then fails.
            Class cls = Class.forName(smid);
            Object inst = cls.newInstance();
            if (inst instanceof StoreManager) {
                return (StoreManager)inst;
            } else{
                throw new ReportException(smid + " class does not implement " + StoreManager.class.getName() + " interface");
            }
        }
    }
}
