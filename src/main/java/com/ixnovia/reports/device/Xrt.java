package com.ixnovia.reports.device;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.xrt.process.JaxenSourceData;
import com.ixnovia.xrt.process.Processor;
import com.ixnovia.xrt.process.SourceDataException;
import com.ixnovia.xrt.process.XMLXPathLibrary;
import com.ixnovia.xrt.process.XPathLibrary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Xrt processes its input blocks with a compiled XRT template, XSL-FO with xrt: instructions,
 * read from the repository.
 * <br>
 * Parameters :
 * <li>template name, annotated with TemplateParamMetadata
 * <li>used XPaths, kept by version 1.0 templates
 */
public class Xrt extends AbstractDevice {

    /**
     * Templates are stored under this folder as name + ".xrt", and XPath libraries as name +
     * ".xpl".
     */
    public static final String TEMPLATES_PATH = "/defs/reports/templates/";

    /**
     * The version given to new templates; later versions keep their XPaths in an XPath library.
     */
    public static final String VERSION = "1.1";

    public static final String ROOT_PARAM_URI = "http://www.ixnovia.com/reports/device/xrt/params/root";
    /**
     * The template's location is this URI followed by the template name.
     */
    public static final String TEMPLATE_PARAM_URI = "http://www.ixnovia.com/reports/device/xrt/params/template/";
    public static final String USED_XPATHS_PARAM_URI = "http://www.ixnovia.com/reports/device/xrt/params/usedXPaths";
    public static final String USED_XPATH_TYPE_URI = "http://www.ixnovia.com/reports/device/xrt/params/usedXPath/";

    Document template;

    /**
     * Null for version 1.0 templates, whose XPaths are compiled in.
     */
    XPathLibrary xpathLibrary;

    boolean fragmented;

    /**
     * Set once fragmented input has been processed, all its blocks having been read.
     */
    boolean finished;

    public void setup(DeviceRef ref, JobSpecification js) throws ReportException {
        // Every repository read during setup uses this thread's session. The finally block
        // detaches it even when setup fails.
        RepositoryController.attach();
        try {
            super.setup(ref, js);

            Object[] params = ref.getParams().getData().getChildren();
            Object name = null;
            TemplateParamMetadata tm = null;
            // Only the first parameter annotated with TemplateParamMetadata is used, and its
            // string value is the template name.
            for (int i = 0; i < params.length && tm == null; i++) {
                if (params[i] instanceof Annotated && ((Annotated) params[i]).getAnnotation() instanceof TemplateParamMetadata) {
                    name = params[i];
                    tm = (TemplateParamMetadata) ((Annotated) params[i]).getAnnotation();
                }
            }
            // The default parameters carry an empty name, so they fail here until a template is
            // chosen.
            if (name == null || name.toString() == null || "".equals(name.toString()))
                throw new ReportException("XRT template name missing");

            // For the name "invoice" this reads "/defs/reports/templates/invoice.xrt".
            template = new SAXReader().read(open(TEMPLATES_PATH + name + ".xrt"));
            // Both fields are reset here so that a second setup does not keep state from the
            // first.
            xpathLibrary = null;
            // Any version other than "1.0" needs its XPath library, which is looked up by the
            // metadata's library name rather than by the template name.
            if (!"1.0".equals(tm.getVersion()))
                xpathLibrary = new XMLXPathLibrary(open(TEMPLATES_PATH + tm.getXPathLibraryName() + ".xpl"));
            fragmented = tm.isFragmented();
            finished = false;
        } catch (ReportException e) {
            // ReportExceptions, such as a missing template from open(), are passed on as they are;
            // all other exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new ReportException(e);
        } finally {
            RepositoryController.detach();
        }
    }

    private static InputStream open(String path) throws Exception {
        RepositoryDocument doc = RepositoryController.getDocument(path);
        if (doc == null)
            throw new ReportException("Document " + path + " not found.");
        return doc.getInputStream();
    }

    private static Document parse(Block block) throws DocumentException {
        return new SAXReader().read(new ByteArrayInputStream(block.getData()));
    }

    public boolean acceptContentType(String contentType) {
        return "text/xml".equals(contentType);
    }

    public String getContentType() {
        return "text/xml";
    }

    /**
     * Processes the template against the next input block, or with fragmented input against all
     * the blocks, and returns the output. Returns null at end of input or when cancelled.
     */
    public Block read() throws ReportException {
        // Fragmented input was used up entirely by the previous call, so reading ends here.
        if (finished) return null;
        try {
            Block readBlock = inputDevice.read();
            if (readBlock == null) return null;
            // The block was already taken from the input, so cancelling drops it.
            if (isCancelled())
                return null;
            fireOnDataIncoming(readBlock);

            JaxenSourceData sd;
            if (fragmented) {
                // The rest of the blocks are pulled through Fragments.loadNext while the template
                // runs, which is why one call is enough.
                sd = new Fragments(parse(readBlock));
                finished = true;
            } else
                sd = new JaxenSourceData(parse(readBlock));
            // The job's context parameters are copied, so adding the locale leaves the job's map
            // unchanged.
            Map bindings = new HashMap(js.getContextParameters());
            bindings.put(Processor.LOCALE_VAR, js.getLocale());
            Document output = new Processor(sd, js.getFunctionLibrary(), xpathLibrary, bindings).start(template);

            // The output is encoded as UTF-8, which matches the "text/xml" content type.
            Block ret = new Block(output.asXML().getBytes("UTF-8"));
            fireOnDataLeaving(ret);
            return ret;
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            throw new ReportException(e);
        }
    }

    /**
     * Source data of fragmented input: loadNext moves to the next input block.
     */
    class Fragments extends JaxenSourceData {
        private Document fragment;

        Fragments(Document first) {
            super(first);
            fragment = first;
        }

        /**
         * Returns false at the end of input or once cancelled. Read and parse failures are
         * wrapped, because only SourceDataException may be thrown here.
         */
        public boolean loadNext() throws SourceDataException {
            try {
                Block block = inputDevice.read();
                if (block == null || isCancelled())
                    return false;
                fireOnDataIncoming(block);
                fragment = parse(block);
                return true;
            } catch (Exception e) {
                throw new SourceDataException(e);
            }
        }

        /**
         * This is the current fragment, not the first document passed to super.
         */
        public Object getNode() {
            return fragment;
        }
    }

    public static DataObject getDefaultParams() throws ReportException {
        try {
            // The default template name is empty, so setup rejects these parameters until a name
            // is set.
            Object templ = MarshallingUtils.newStringObject("");
            templ = AnnotatedObjectFactory.annotate(templ, new TemplateParamMetadata(""));

            Object usedXPaths = MarshallingUtils.newArrayObject(StringObject.class, 1, new StringObject[0]);
            usedXPaths = AnnotatedObjectFactory.annotate(usedXPaths, new DefaultMetadata("Used XPaths", "", "", "", "", "", "", "", "", Xrt.USED_XPATHS_PARAM_URI));

            // XRTEditor keeps the used XPaths of version 1.0 templates at index 1.
            DataObject data = MarshallingUtils.newDataObject(new Object[]{templ, usedXPaths});
            // The root is tagged with ROOT_PARAM_URI.
            return (DataObject) AnnotatedObjectFactory.annotate(data, new DefaultMetadata("XRT device parameters", "", "", "", "", "", "", "", "", Xrt.ROOT_PARAM_URI));
        } catch (Exception e) {
            throw new ReportException(e);
        }
    }

    public static Params getDefaultParams(ReportsModel rm) throws ReportException {
        try {
            return rm.newParams(getDefaultParams());
        } catch (ReportsModelFactoryException e) {
            throw new ReportException(e);
        } catch (ReportsModelVisitorException e) {
            throw new ReportException(e);
        }
    }

    /**
     * Metadata of the template name: the template's version, the XPath library of later versions
     * and the options of its compilation (repeatable flow) and processing (fragmented input).
     */
    public static class TemplateParamMetadata extends DefaultMetadata {
        private String version;
        private String xpathLibraryName;
        private boolean repeatableFlow;
        private boolean fragmented;

        /**
         * A template of the current version whose XPath library has the template's name.
         */
        public TemplateParamMetadata(String name) {
            // The type is TEMPLATE_PARAM_URI. The name gives its own URI: for "invoice" that is
            // TEMPLATE_PARAM_URI + "invoice".
            super(name, "", "", "", "", "", Xrt.TEMPLATE_PARAM_URI, "", "", Xrt.TEMPLATE_PARAM_URI + name);
            // New metadata is never version "1.0", so setup always loads an XPath library for it.
            version = Xrt.VERSION;
            // The library defaults to the template's own name; setXPathLibraryName can point it at
            // another.
            xpathLibraryName = name;
        }

        public String getVersion() {
            return version;
        }

        public String getXPathLibraryName() {
            return xpathLibraryName;
        }

        public void setXPathLibraryName(String xpathLibraryName) {
            this.xpathLibraryName = xpathLibraryName;
        }

        public boolean isRepeatableFlow() {
            return repeatableFlow;
        }

        public void setRepeatableFlow(boolean repeatableFlow) {
            this.repeatableFlow = repeatableFlow;
        }

        public boolean isFragmented() {
            return fragmented;
        }

        public void setFragmented(boolean fragmented) {
            this.fragmented = fragmented;
        }
    }

    /**
     * Metadata of an XPath a version 1.0 template uses: its name is the alias.
     */
    public static class UsedXPathMetadata extends DefaultMetadata {
        public UsedXPathMetadata(String alias) {
            // As with templates, the alias is appended to the type URI to give the XPath's own
            // URI.
            super(alias, "", "", "", "", "", Xrt.USED_XPATH_TYPE_URI, "", "", Xrt.USED_XPATH_TYPE_URI + alias);
        }
    }
}
