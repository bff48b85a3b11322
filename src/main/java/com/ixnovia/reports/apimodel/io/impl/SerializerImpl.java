/*
 * Turns a reports model into XML text: the model is walked by a DOM-building visitor, and the
 * resulting Document is written to the caller's Writer by an identity Transformer. The model must
 * be set with setReportsModel before serialize is called, and each call builds a fresh visitor, so
 * one instance can serialize repeatedly.
 */
package com.ixnovia.reports.apimodel.io.impl;

import com.ixnovia.reports.apimodel.DOMVisitor;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.impl.DOMVisitorImpl;
import com.ixnovia.reports.apimodel.io.Serializer;
import com.ixnovia.reports.apimodel.io.SerializerNotInitializedException;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SerializerImpl implements Serializer {

	private ReportsModel model;
	
	public void setReportsModel(ReportsModel model) {
		this.model = model;
	}

	public void serialize(Writer writer) throws IOException,
			SerializerNotInitializedException, IllegalStateException {
		
		if( this.model == null ){
			throw new SerializerNotInitializedException("no apimodel has been set");
		}
		if( writer == null ){
			throw  new IOException("given writer is null");
		}
	
		// Parser, visitor and transformer failures all surface as IllegalStateException carrying
		// only the original message, so callers see just IOException,
		// SerializerNotInitializedException or unchecked errors.
		try {
			DOMVisitor vis = new DOMVisitorImpl();
			this.model.accept(vis, writer);
			writeDOM(vis.getDocument(), writer);
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch (ReportsModelVisitorException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (TransformerException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private void writeDOM( Document doc, Writer w ) 
			throws TransformerConfigurationException, TransformerException, IOException {
		
		TransformerFactory transFactory =  TransformerFactory.newInstance() ;
		
		Transformer transformer = transFactory.newTransformer();
		// newTransformer() without a stylesheet copies the DOM unchanged; the writer is then
		// flushed and closed, so the caller cannot write to it afterwards.
		transformer.transform( new DOMSource(doc) , new StreamResult(w) );
		w.flush();
		w.close();		
	}
}
