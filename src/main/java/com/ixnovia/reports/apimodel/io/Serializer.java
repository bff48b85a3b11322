package com.ixnovia.reports.apimodel.io;

import com.ixnovia.reports.apimodel.ReportsModel;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface for report model serializations
 */
public interface Serializer {
	/**
	 * Set, report model that is about to be serialized into text.
	 * @param model - report model to serialize
	 */
	public void setReportsModel(ReportsModel model);
	
	/**
	 * @param writer - serialize result will be written in this writer
	 */
	public void serialize(Writer writer) throws IOException, SerializerNotInitializedException, IllegalStateException;
}
