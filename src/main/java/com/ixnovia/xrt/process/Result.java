package com.ixnovia.xrt.process;

public interface Result {
    
	/**
	 * Type-safe enumeration with a private constructor, so the three constants below are the only
	 * instances and may be compared by reference.
	 */
	final static class ProductivityMode {
		private String name;
		private ProductivityMode(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
		public final static ProductivityMode NOT_SPECIFIED = new ProductivityMode("NOT_SPECIFIED");
		public final static ProductivityMode FORCE_PRODUCTION = new ProductivityMode("FORCE_PRODUCTION");
		public final static ProductivityMode SUPRESS_PRODUCTION = new ProductivityMode("SUPRESS_PRODUCTION");
	};

    /**
     * Whether the audit behind this result is ready; for XPath results this is read from the
     * xrt:audit variable.
     */
    boolean isAuditReady();

    /** 
     * Return number of consumer execution that produces output. When zero result is 
     * ignored.
     */
    int getProductionSize();

    /*
     * Return result of evaluation. It is assumed that is usually a List, but in case
     * of attribute result or xrt:link expression it may be not true.
     */
    Object getResult();

	/**
	 * Reset the audit's production size.
	 */
    void resetAudit();

    /**
     * This method is responsible for distinguishing consumers between producer.
     * 
     * @return Default production mode (NOT_SPECIFIED), production must be forced (FORCE_PRODUCTION) or
     * must be suppressed (SUPRESS_PRODUCTION) 
     */
	Result.ProductivityMode getProductivityMode();
}
