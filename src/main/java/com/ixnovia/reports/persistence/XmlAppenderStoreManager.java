/*
 * Merges several XML documents into one by re-serialising StAX events, so that all records end up
 * under a single root. Each record's elements are written through, but its own root tags are kept
 * only once. There are two paths: save parses one stream of concatenated records in a single pass,
 * while the appendHeader, appendData (once per record), appendFooter sequence handles records one
 * call at a time. State shared between calls lives in fields: the writer, the active
 * ElementPrinter, whether to print an XML declaration, and the first record's root name, which
 * appendFooter needs to close the document. appendHeader must come before the first appendData,
 * because only then does the first record keep its root start tag and have its root name recorded.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentActivity;
import com.ixnovia.repository.impl.local.TemporaryRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlAppenderStoreManager implements StoreManager {
    
    /**
     * Writer used by every print helper; each save, appendData and appendFooter call wraps the
     * stream it was given afresh, so the helpers write to whatever stream the latest call passed.
     */
    private PrintWriter wr;
    
    /**
     * True from appendHeader until the first appendData finishes; it picks which printer a record
     * gets and whether that record's declaration is written.
     */
    private boolean firstRecord;

    /**
     * Prefix and local name of the first appended record's root, captured after that record is
     * written and used by appendFooter to emit the one closing root tag.
     */
    private String endTagPref;
    
    private String endTagLocName;

    /**
     * Read when START_DOCUMENT arrives: true writes an XML declaration and false drops it, so only
     * the first output of an append sequence carries one.
     */
    private boolean printXMLHeader;
    
    /**
     * Strategy for start and end tags; each implementation counts nesting depth itself and uses it
     * to decide which tags of a record reach the writer, while printEvent handles every other
     * event the same way.
     */
    private interface ElementPrinter {

        void printStartElement(XMLStreamReader xmlr);

        void printEndElement(XMLStreamReader xmlr);
        
    }
    
    /**
     * Used by save, where depth 0 is the synthetic ROOT and depth 1 holds the records' roots. Only
     * the first record's root start tag is printed, every deeper element of every record is
     * printed, and the first root's end tag is held back until ROOT closes. Example:
     * <a><x/></a><a><y/></a> becomes <a><x></x><y></y></a>.
     */
    public class BaseElementPrinter implements ElementPrinter {
        int depth = 0;

        boolean first = true;

        String endTagPrefix;

        String endTagLocalName;

        public void printStartElement(XMLStreamReader xmlr) {
            // At depth 1 this is true only for the first record root, and it is true at any depth
            // above 1; depth 0 is ROOT itself.
            if (depth > 0 && (depth > 1 || first)) {
                wr.print("<");
                printName(xmlr);
                printNamespaces(xmlr);
                printAttributes(xmlr);
                wr.print(">");

                // The first root's name is saved because its end tag is written at ROOT's end,
                // when the reader is positioned on ROOT rather than on that root.
                if (first) {
                    endTagPrefix = xmlr.getPrefix();
                    endTagLocalName = xmlr.getLocalName();
                }
                first = false;
            }
            depth++;
        }

        public void printEndElement(XMLStreamReader xmlr) {
            // Decrementing first makes depth the level of the closing element: above 1 is a
            // record's child, 1 is a record root (skipped), and 0 is ROOT, which is replaced by
            // the saved first root name.
            depth--;
            if (depth > 1) {
                wr.print("</");
                printName(xmlr);
                wr.print(">");
            } else if (depth == 0) {
                wr.print("</");
                printName(endTagPrefix, endTagLocalName);
                wr.print(">");
            }
        }
    }

    /**
     * Used for the first appended record: it writes every tag except the root's end tag, leaving
     * the root open for later records and for appendFooter, and it keeps the root's name so
     * appendData can copy it out.
     */
    public class NoRootEndTagPrinter implements ElementPrinter {

        int depth = 0;

        String endTagPrefix;

        String endTagLocalName;

        public void printStartElement(XMLStreamReader xmlr) {
            // Depth 0 here means this start tag is the record root.
            if (depth == 0) {
                endTagPrefix = xmlr.getPrefix();
                endTagLocalName = xmlr.getLocalName();
            }

            wr.print("<");
            printName(xmlr);
            printNamespaces(xmlr);
            printAttributes(xmlr);
            wr.print(">");

            depth++;
        }

        public void printEndElement(XMLStreamReader xmlr) {
            depth--;
            // After the decrement, depth 0 is the root's own end tag, which is left out.
            if (depth > 0) {
                wr.print("</");
                printName(xmlr);
                wr.print(">");
            }
        }
    }
    
    /**
     * Used for every record after the first: the root's start and end tags are both skipped, so
     * only its children land inside the root left open by the first record.
     */
    public class NoRootStartEndTagPrinter implements ElementPrinter {
        
        int depth = 0;
        
        public void printStartElement(XMLStreamReader xmlr) {
            if (depth > 0) {
                wr.print("<");
                printName(xmlr);
                printNamespaces(xmlr);
                printAttributes(xmlr);
                wr.print(">");
            }

            depth++;
        }

        public void printEndElement(XMLStreamReader xmlr) {
            depth--;
            if (depth > 0) {
                wr.print("</");
                printName(xmlr);
                wr.print(">");
            }
        }
        
    }
    
    /**
     * Chosen by save or appendData before parsing; printEvent hands element tags to it.
     */
    private ElementPrinter elementPrinter;
    
    public XmlAppenderStoreManager () {}
    
    public synchronized void cancel() throws ReportException {}
    
    public String getDocumentExtension() {
        return "";
    }

    public void save(InputStream sourceXml, OutputStream documentStream) throws ReportException {
        try {
            
            // wrap the source in a synthetic <ROOT> element; the records' own XML declarations
            // may not stand inside it
            byte[] records = new String(sourceXml.readAllBytes(), "UTF-8").replaceAll("<\\?xml\\s[^>]*\\?>", "").getBytes("UTF-8");
            // The inner stream appends the closing tag and the outer one prepends the opening tag,
            // so the parser sees <ROOT>, the records, then </ROOT>: one document with a single
            // root.
            SequenceInputStream sis = 
                new SequenceInputStream(new ByteArrayInputStream(records), new ByteArrayInputStream("</ROOT>".getBytes()));
            sis = new SequenceInputStream(new ByteArrayInputStream("<ROOT>".getBytes()), sis);
            
            // UTF-8 matches the encoding named in the printed declaration; the writer is flushed
            // but never closed, so documentStream stays open for the caller.
            wr = new PrintWriter(new OutputStreamWriter(documentStream, "UTF-8"));
            
            printXMLHeader = true;
            
            // Sets a JVM-wide property naming the StAX factory class, so newInstance on the next
            // line, and any later lookup elsewhere in the JVM, uses that implementation.
            System.setProperty("javax.xml.stream.XMLInputFactory", 
                "weblogic.xml.stax.XMLStreamInputFactory");
            
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Stops the parser from resolving external entities, so only the bytes in the stream
            // are read.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader parser = factory.createXMLStreamReader(sis);
            
            elementPrinter = new BaseElementPrinter();
    
            // START_DOCUMENT is the reader's initial event, so the do-while prints it before the
            // first next(); the loop stops once END_DOCUMENT is reached, which has nothing to
            // print.
            do {
                printEvent(parser);
                parser.next();
            } while (parser.hasNext());
            
            wr.flush();
            
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public boolean isAppendable(){
        return true;
    }

    public void appendHeader(OutputStream os) throws ReportException {
        // Only resets state and writes nothing, since the first record's declaration and root
        // start tag serve as the header.
        firstRecord = true;
    }

    public void appendData(InputStream is, OutputStream os)
            throws ReportException {
        try {
            wr = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
            
            System.setProperty("javax.xml.stream.XMLInputFactory", 
                "weblogic.xml.stax.XMLStreamInputFactory");
            
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader parser = factory.createXMLStreamReader(is);
            
            // The first record keeps its declaration and root start tag; later records lose both
            // so that they nest inside it.
            if (firstRecord) {
                printXMLHeader = true;
                elementPrinter = new NoRootEndTagPrinter();
            } else {
                printXMLHeader = false;
                elementPrinter = new NoRootStartEndTagPrinter();
            }
    
            do {
                printEvent(parser);
                parser.next();
            } while (parser.hasNext());
            
            wr.flush();
            
            // Copies the root name out before a later call replaces the printer; the cast holds
            // because a first record is always given a NoRootEndTagPrinter.
            if (firstRecord) {
                firstRecord = false;
                endTagPref = ((NoRootEndTagPrinter)elementPrinter).endTagPrefix;
                endTagLocName = ((NoRootEndTagPrinter)elementPrinter).endTagLocalName;
            }
        } catch (UnsupportedEncodingException e) {
                throw new ReportException(e);
        } catch (XMLStreamException e) {
            throw new ReportException(e);
        }
        
    }

    /**
     * Writes the single closing tag for the root opened by the first appendData, using the name
     * captured there, so it must follow that call.
     */
    public void appendFooter(OutputStream os) throws ReportException {
        try {
            wr = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
            wr.print("</");
            printName(endTagPref, endTagLocName);
            wr.print(">");
            wr.flush();
        } catch (UnsupportedEncodingException e) {
            throw new ReportException(e);
        }
    }

    /**
     * Re-serialises the reader's current event: element tags go through elementPrinter, the other
     * listed events are written directly, and unlisted types such as DTD produce no output.
     */
    private void printEvent(XMLStreamReader xmlr) {
        int start;
        int length;
        switch(xmlr.getEventType()){
            case XMLStreamConstants.START_ELEMENT:
                elementPrinter.printStartElement(xmlr);
                break;
               
            case XMLStreamConstants.END_ELEMENT:
                elementPrinter.printEndElement(xmlr);
                break;
                
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    wr.print("<?" + xmlr.getPITarget());
                    if(xmlr.getPIData() != null && xmlr.getPIData().length() > 0){
                        wr.print(" " + xmlr.getPIData());
                    }
                    wr.print("?>");
                    break;
                    
            // Text is re-escaped because the reader returns characters with entities already
            // resolved; for example a&lt;b arrives as a<b and is written back as a&lt;b.
            case XMLStreamConstants.CHARACTERS:
            case XMLStreamConstants.SPACE:
                start = xmlr.getTextStart();
                length = xmlr.getTextLength();
                wr.print(normalizeText(new String(xmlr.getTextCharacters(), start, length)));
                break;
                
            case XMLStreamConstants.COMMENT:
                wr.print("<!--");
                if(xmlr.hasText()){
                    wr.print(xmlr.getText());
                }
                wr.print("-->");
                break;
                
            case XMLStreamConstants.START_DOCUMENT:
                if(printXMLHeader){
                    wr.print("<?xml");
                    // a source without a declaration gives no version: XML's default; the encoding
                    // is always the one this class writes in, whatever the source declares
                    wr.print(" version='" + (xmlr.getVersion() == null ? "1.0" : xmlr.getVersion()) + "'");
                    wr.print(" encoding='UTF-8'");
                    // isStandalone is true only when the source declared standalone='yes', so a
                    // source with no declaration gets standalone='no'.
                    if(xmlr.isStandalone()){
                        wr.print(" standalone='yes'");
                    } else {
                        wr.print(" standalone='no'");
                    }
                    wr.print("?>");
                }
                break;
            case XMLStreamConstants.ENTITY_REFERENCE:
                wr.print(xmlr.getLocalName() + "=");
                if(xmlr.hasText()){
                    wr.print("[" + xmlr.getText() + "]");                    
                }
                break;
            // CDATA content is written unescaped, since the section delimiters enclose it.
            case XMLStreamConstants.CDATA:
                wr.print("<![CDATA[");
                start = xmlr.getTextStart();
                length = xmlr.getTextLength();
                wr.print(new String(xmlr.getTextCharacters(), start, length));
                wr.print("]]>");
                break;
        }
    }
    
    private void printAttributes(XMLStreamReader xmlr){
        for(int i=0;i<xmlr.getAttributeCount();i++){
            printAttribute(xmlr, i);
        }
    }
    
    private void printAttribute(XMLStreamReader streamReader, int i) {
        String prefix = streamReader.getAttributePrefix(i);
        String localName = streamReader.getAttributeLocalName(i);
        String value = streamReader.getAttributeValue(i);
        wr.print(" ");
        printName(prefix, localName);
        wr.print("='" + normalizeAttributeValue(value) + "'");
    }    
    
    /**
     * The & is replaced first so that the entities added by later steps are not escaped again;
     * quotes are escaped too because printAttribute wraps values in single quotes. Example:
     * a<'b'&c becomes a&lt;&apos;b&apos;&amp;c.
     */
    static String normalizeAttributeValue(Object val) {
        if (val == null) 
            return "";
        
        String sval = val.toString();
        sval = sval.replaceAll("&", "&amp;");
        sval = sval.replaceAll("<", "&lt;");
        sval = sval.replaceAll(">", "&gt;");
        sval = sval.replaceAll("\\'", "&apos;");
        sval = sval.replaceAll("\\\"", "&quot;");
        return sval;
    }

    /**
     * Same as normalizeAttributeValue but without quote escaping, since element text may contain
     * quotes as they are.
     */
    static String normalizeText(Object val) {
        if (val == null)
            return "";

        String sval = val.toString();
        sval = sval.replaceAll("&", "&amp;");
        sval = sval.replaceAll("<", "&lt;");
        sval = sval.replaceAll(">", "&gt;");
        return sval;
    }
    
    private void printNamespaces(XMLStreamReader xmlr){
        for(int i=0;i<xmlr.getNamespaceCount();i++){
            printNamespace(xmlr, i);
        }
    }
    
    private void printNamespace(XMLStreamReader xmlr, int i) {
        String prefix = xmlr.getNamespacePrefix(i);
        String uri = xmlr.getNamespaceURI(i);
        wr.print(" ");
        // A null prefix marks the default namespace declaration, which is written as plain xmlns.
        if(prefix == null){
            wr.print("xmlns='" + uri + "'");
        } else{
            wr.print("xmlns:" + prefix + "='" + uri + "'");
        }
    }

    private void printName(XMLStreamReader xmlr) {
        // hasName is true only on start and end element events, so for other events nothing is
        // printed.
        if(xmlr.hasName()){
            String prefix = xmlr.getPrefix();
            String localName = xmlr.getLocalName();
            printName(prefix, localName);
        }
    }
    
    private void printName(String prefix, String localName){
        // StAX readers give no prefix as null or, like the JDK's, as ""
        if(prefix != null && prefix.length() > 0){
            wr.print(prefix + ":");
        }
        if(localName != null){
            wr.print(localName);
        }
    }

    public void print(InputStream is, PrinterJob pj) throws ReportException {
        throw new UnsupportedOperationException(
                "Print operation is not implemented for plain text filter.");

    }

    /**
     * Saves the merged output into a new temporary repository document named from the current
     * time, closes its stream through try-with-resources so all bytes are written, then runs the
     * WRITE activity on that document.
     */
    public void preview(InputStream is, int pages)
            throws ReportException {
        try {
            RepositoryDocument tmp = TemporaryRepositoryHandler.getInstance().createDocument(
                    "tmp" + System.currentTimeMillis());
            try (OutputStream os = tmp.getOutputStream()) {
                save(is, os);
            }
            RepositoryUtils.executeActivity(tmp, RepositoryDocumentActivity.WRITE, null);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

}
