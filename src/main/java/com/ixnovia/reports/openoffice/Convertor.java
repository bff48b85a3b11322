package com.ixnovia.reports.openoffice;

import com.ixnovia.util.Log;
import com.ixnovia.util.io.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class converts OpenOffice.org XML format (Writer sxw files)
 * into XRT format.
 * This is a non-end solution. The result file should be fixed
 * since OpenOffice.org XML does not have complete information
 * about styles.
 *
 */
public class Convertor
{

    /**
     * Entry names inside the sxw zip; load fails if either is absent because getEntry returns
     * null.
     */
    final static String CONTENT_XML = "content.xml";

    final static String STYLES_XML = "styles.xml";

    final static String PICTURES_FOLDER = "Pictures";

    //XSL Formatting Objects and OpenOffice.org namespaces
    final static Namespace NS_FO =
            Namespace.get("fo", "http://www.w3.org/1999/XSL/Format");
    final static Namespace NS_STYLE =
            Namespace.get("style", "http://openoffice.org/2000/style");
    final static Namespace NS_TEXT =
            Namespace.get("http://openoffice.org/2000/text");
    final static Namespace NS_TABLE =
            Namespace.get("http://openoffice.org/2000/table");
    final static Namespace NS_DRAW =
            Namespace.get("http://openoffice.org/2000/drawing");
    final static Namespace NS_XLINK =
            Namespace.get("http://www.w3.org/1999/xlink");
    final static Namespace NS_SVG =
            Namespace.get("http://www.w3.org/2000/svg");


    /**
     * Optional system property. Defines server url prefix for all images.
     */
    static final public String SERVER_URL_PREFIX_KEY =
            "com.ixnovia.reports.openoffice.converter.server_url_prefix";

    protected Document output;

    protected Document contentDoc;
    /**
     * Styles
     */
    protected Styles styles = null;
    /**
     * Zip file - the source
     */
    protected final ZipFile zf;

    /**
     * Opens the zip at once; the file stays open until convert ends, since write reads pictures
     * from it.
     */
    public Convertor(String source) throws IOException
    {
        zf = new ZipFile(source);
    }

    /**
     * A zip needs random access, so the stream is copied to a temporary file first; the caller
     * keeps ownership of is. The temporary file goes when the zip is closed.
     */
    public Convertor(InputStream is) throws IOException
    {
        File temp = File.createTempFile("$sxw2xrt", "");
        FileOutputStream fos = new FileOutputStream(temp);
        Streams.copy(is, fos);
        zf = new ZipFile(temp, ZipFile.OPEN_READ | ZipFile.OPEN_DELETE);
    }

    /**
     * Resolves OpenOffice.org DTDs from the classpath
     */
    class OfficeEntityResolver implements EntityResolver
    {

        /**
         * Looks up only the file name of the system id under org/openoffice/1_0/, so any directory
         * part is ignored.
         */
        public InputSource resolveEntity(String publicId, String systemId)
        {
            File f = new File(systemId);
            String fname = f.getName();
            Reader reader = null;
            // locate resource and return the actual internal "file"
            InputStream is = getClass().getClassLoader().
                    getResourceAsStream("org/openoffice/1_0/" + fname);
            // An empty source keeps parsing going instead of fetching the DTD from outside.
            if (is == null)
            {
                // unknown external entities resolve to nothing
                return new InputSource(new StringReader(""));
            }
            reader = new InputStreamReader(is);
            return new InputSource(reader);
        }
    }

    /**
     * Must run before transform, which needs contentDoc and styles.
     */
    private void load() throws IOException, DocumentException
    {
        ZipEntry content_ze = zf.getEntry(CONTENT_XML);
        ZipEntry styles_ze = zf.getEntry(STYLES_XML);
        InputStream content_is = zf.getInputStream(content_ze);
        InputStream styles_is = zf.getInputStream(styles_ze);

        //force xerces
        System.setProperty("javax.xml.parsers.SAXParserFactory",
                           "org.apache.xerces.jaxp.SAXParserFactoryImpl");

        // One reader parses both documents, with the same resolver.
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new OfficeEntityResolver());
        contentDoc = reader.read(content_is);
        Document stylesDoc = reader.read(styles_is);
        styles = new Styles(contentDoc, stylesDoc);
    }

    /**
     * Builds a fresh output document on each call, replacing any earlier result.
     */
    private Document transform(boolean repeatableFlow, AliasTranslator aliasTranslator) throws ConversionException
    {
        output = DocumentHelper.createDocument();
        ContentBuilderFactory factory = new ContentBuilderFactory(repeatableFlow, aliasTranslator);
        factory.createDocumentBuilder(styles).
                construct(contentDoc.getRootElement(), output);
        return output;
    }

    /**
     * Writes the output XML, then copies each Pictures/ zip entry into a Pictures folder next to
     * the target file.
     */
    private void write(File doc) throws IOException
    {
        OutputFormat format = OutputFormat.createPrettyPrint();
        // Pretty printing trims text by default, which would drop spaces inside runs.
        format.setTrimText(false);
        format.setEncoding("UTF-8");
        XMLWriter xwriter = new XMLWriter(new FileOutputStream(doc), format);
        xwriter.write(output);
        xwriter.close();
        // copy pictures
        File pictFolder = new File(doc.getParentFile(), PICTURES_FOLDER);
        if (!pictFolder.exists())
        {
            pictFolder.mkdir();
        }
        for (Enumeration entries = zf.entries(); entries.hasMoreElements(); )
        {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.getName().startsWith(PICTURES_FOLDER + "/") && !entry.isDirectory())
            {
                InputStream eis = zf.getInputStream(entry);
                // Example: entry "Pictures/a.png" gives offset 9 and name "a.png".
                int offs = PICTURES_FOLDER.length() + 1;
                String pictName = entry.getName().substring(offs);
                File pictDoc = new File(pictFolder, pictName);
                // Entries whose canonical path leaves the picture folder, such as ones with "../",
                // are skipped.
                if (!isInside(pictFolder, pictDoc))
                {
                    eis.close();
                    continue;
                }
                Streams.copy(eis, new FileOutputStream(pictDoc));
            }
        }
    }

    /**
     * Canonical paths resolve "..", and the added separator stops "/out/Pictures2" matching
     * "/out/Pictures".
     */
    private static boolean isInside(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Converts the OpenOffice document into XRF. Puts the resulting XRF in the target file.
     * Closes the source zip afterwards, so a converter converts once.
     *
     * @param fo An output file
     * @param repeatableFlow A flag of repeatable document - if true than a page sequence
     * will be repeated once for each record of the data set
     * @throws DocumentException
     * @throws IOException
     * @throws ConversionException
     */
    public void convert(File fo, boolean repeatableFlow, AliasTranslator aliasTranslator) throws DocumentException,
            IOException, ConversionException
    {
        // Order matters: load fills the source documents, transform builds output, and write
        // serialises it.
        try
        {
            load();
            transform(repeatableFlow, aliasTranslator);
            write(fo);
        }
        finally
        {
            zf.close();
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // All three arguments are required; args[2] becomes true only for the text "true",
            // ignoring case.
            if (args.length < 3)
            {
                System.out.println("arg[0]=Source OpenOffice.org sxw file");
                System.out.println("arg[1]=Target file");
                System.out.println("arg[2]=repeatable flow [true|false]");
                System.out.println(
                        "e.g. java com.ixnovia.reporting.conversion.Convertor d:/docs/invoice.sxw d:/docs/invoice.fo true");
                System.exit(1);
            }
            Convertor o2f = new Convertor(args[0]);
            File fo = new File(args[1]);
            // The target is created only when missing.
            if (!fo.exists())
            {
                fo.createNewFile();
            }
            // The identity translator leaves descriptions unchanged and reports no references.
            o2f.convert(fo, Boolean.valueOf(args[2]), new AliasTranslator()
            {
                public String translate(String alias) { return alias;}

                public boolean isReference(String alias) { return false; }

                public String translateReference(String alias) { return null; }

            });
        }
        catch (Exception e)
        {
            Log.err(e);
        }
    }

}
