/*
 * Holds one process-wide XSLT transformer, compiled from the copy.xsl resource beside this class,
 * and uses it to render DOM nodes as text. Every transform runs under the class lock because that
 * single Transformer is shared by all callers, and it is created lazily on first use. toString and
 * println catch failures, print the stack trace, and return or print whatever was written.
 */
package com.ixnovia.reports.apimodel.io.impl;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Util {

	private static DocumentBuilderFactory  docFactory;
	private static DocumentBuilder         builder;
	private static TransformerFactory      transFactory;
	private static Transformer             transformer;
	
	public synchronized static void initDocumentBuilder() throws ParserConfigurationException {
		docFactory = DocumentBuilderFactory.newInstance();
		builder = docFactory.newDocumentBuilder();
	}

	public synchronized static void initTransformer() throws TransformerException, IOException, SAXException {
		transFactory =  TransformerFactory.newInstance() ;
		// getResourceAsStream resolves copy.xsl relative to this class's package.
		Source xsl = new StreamSource( Util.class.getResourceAsStream("copy.xsl") );		
		transformer = transFactory.newTransformer( xsl );
	}

	public static void transform( Source src, Result res ) throws TransformerException, IOException, SAXException {
		synchronized( Util.class ){
			// Initialisation is tested on transformer, which stays null until the stylesheet
			// compiles, so a failed initialisation is tried again on the next call.
			if( transformer == null){
				initTransformer();
			} 
			transformer.transform( src, res );
		}
	}
	
	/**
	 * After a transform failure the returned string holds only the output written before the
	 * error, possibly nothing.
	 */
	public static String toString( Node node ){
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		try {
			transform( new DOMSource(node), result );
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return writer.toString();
	}

	public static void println( Node node, PrintStream ps ){
		try {
			transform( new DOMSource(node), new StreamResult(ps) );
		} catch (Exception e) {
			e.printStackTrace();	
		}
		// The line break is printed even after a failed transform.
		ps.println();
	}
	
	public static void println( Node node ){
		println(node, System.out);
	}
	
}
