/*
 * Transforms each XML block pulled from the previous device with a main XSLT template, and puts
 * the output of an optional header template before the first block's output. setup must run first.
 * It reads template repository paths from the device parameters, parses the templates from the
 * repository and builds a Transformer for the header and main templates. Each read call then pulls
 * one block from the input device, transforms it and returns the result as a new block, so a
 * caller loops on read until it gets null. getDefaultParams builds the parameter structure whose
 * keys setup looks up.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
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
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

/**
 * Xslt transforms its input blocks with XSLT templates.
 * The header template is applied to the first block only, the main template to every block.
 * <br>
 * Parameters :
 * <li>main template
 * <li>header template
 * <li>footer template
 */
public class Xslt extends AbstractDevice {


    public static final String TEMPLATE_PARAM = "template";
    public static final String TEMPLATES_PATH = "/defs/reports/templates/";

    /**
     * Keys of the parameter data object: the root annotation, then the header, main and footer
     * template paths that setup reads.
     */
    public static final String ROOT_PARAM_URI = "http://www.ixnovia.com/reports/device/xslt/params/root";
    public static final String HEADER_TEMPLATE_PARAM_URI = "http://www.ixnovia.com/reports/device/xslt/params/beginTemplate/";
    public static final String BODY_TEMPLATE_PARAM_URI = "http://www.ixnovia.com/reports/device/xslt/params/runTemplate/";
    public static final String FOOTER_TEMPLATE_PARAM_URI = "http://www.ixnovia.com/reports/device/xslt/params/endTemplate/";


    /**
     * Parsed templates set by setup; beginTemplateDoc stays null when no header path is given, and
     * read uses that to skip the header step.
     */
    Document beginTemplateDoc;
    Document runTemplateDoc;
    Document endTemplateDoc;

    /**
     * Never set, so read() stops only when the input device returns null.
     */
    boolean finished;

    /**
     * True until the header output has been written; setup sets it back to true, so the next block
     * read after setup gets the header again.
     */
    boolean first = true;
    /**
     * Built only when a header template exists, so read touches it only after checking
     * beginTemplateDoc.
     */
    private Transformer beginTransformer;
    private Transformer mainTransformer;

    public void setup(DeviceRef ref, JobSpecification js) throws ReportException {
        // The repository reads in parseTemplate happen between attach and detach; the finally
        // block detaches even when setup fails.
        RepositoryController.attach();
        try {
            super.setup(ref, js);


            // read the template names from the device parameters

            Object btn = ref.getParams().getData().getObject(Xslt.HEADER_TEMPLATE_PARAM_URI);
            Object rtn = ref.getParams().getData().getObject(Xslt.BODY_TEMPLATE_PARAM_URI);

            Object etn = ref.getParams().getData().getObject(Xslt.FOOTER_TEMPLATE_PARAM_URI);
            TransformerFactory factory = TransformerFactory.newInstance();
            // A path counts as given only when it is not null, not empty and not "/". The footer
            // default "/" from getDefaultParams therefore means no footer.
            if (btn != null && !"".equals(btn.toString()) && !"/".equals(btn.toString())) {

                beginTemplateDoc = parseTemplate(btn.toString());
                beginTransformer = factory.newTransformer(new DocumentSource(beginTemplateDoc));
            }

            // Unlike the header and footer, the main template is required, so a missing one fails
            // setup.
            if (rtn == null || "".equals(rtn.toString()) || "/".equals(rtn.toString()))
                throw new ReportException("Main XSLT template name missing");
            runTemplateDoc = parseTemplate(rtn.toString());

            if (etn != null && !"".equals(etn.toString()) && !"/".equals(etn.toString())) {
                endTemplateDoc = parseTemplate(etn.toString());
            }

            mainTransformer = factory.newTransformer(new DocumentSource(runTemplateDoc));

            this.first = true;
        } catch (Exception e) {
            // Every failure, including the ReportException thrown just above, is wrapped in a new
            // ReportException.
            throw new ReportException(e);
        } finally {
            RepositoryController.detach();
        }
    }

    /**
     * Loads the repository document at templPath, decodes it as UTF-8 and parses it with dom4j; a
     * missing document raises ReportException, and try-with-resources closes the reader.
     */
    private Document parseTemplate(String templPath)  throws IOException, ReportException, DocumentException {
        RepositoryDocument templateRepositoryDoc = RepositoryController.getDocument(templPath);
        if (templateRepositoryDoc == null)
            throw new ReportException("Template " + templPath + " not found (document " + templateRepositoryDoc + ").");
        SAXReader reader = new SAXReader();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(templateRepositoryDoc.getInputStream(), "UTF-8"))) {
            return reader.read(in);
        }
    }

    public boolean acceptContentType(String contentType) {
        return "text/xml".equals(contentType);
    }

    public String getContentType() {
        return "text/xml";
    }

    /**
     * A null from the input device is passed on as the end of data. A cancelled job also yields
     * null, which callers read the same way.
     */
    public Block read() throws ReportException {
        if (finished) return null;
        try {
            Block readBlock = inputDevice.read();
            if (readBlock == null) return null;
            if (isCancelled())
                return null;
            fireOnDataIncoming(readBlock);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Header and main outputs go into one stream. If the header transform writes "<h/>"
            // and the main writes "<r/>", the first block returned holds "<h/><r/>".
            if (first && beginTemplateDoc != null) {
                // begin document
                ByteArrayInputStream bis = new ByteArrayInputStream(readBlock.getData());
                Source src = new StreamSource(bis);
                StreamResult result = new StreamResult(bos);
                beginTransformer.transform(src, result);
                first = false;
            }

            // A fresh stream over the same bytes is needed because the header transform has
            // already consumed the first one.
            ByteArrayInputStream bis = new ByteArrayInputStream(readBlock.getData());
            Source src = new StreamSource(bis);
            StreamResult result = new StreamResult(bos);
            mainTransformer.transform(src, result);

            Block ret = new Block(bos.toByteArray());
            fireOnDataLeaving(ret);
            // When the system property xslt.deb is "true", each output block is also stored as
            // repository document "xslt.deb", decoded with the platform default charset.
            if ("true".equals(System.getProperty("xslt.deb")))
                RepositoryUtils.setContent(RepositoryController.createDocument("xslt.deb"), new String(ret.getData()));
            return ret;
        } catch (Exception e) {
            throw new ReportException(e);
        }
    }

    /**
     * Builds three annotated document objects for the header, main and footer paths and wraps them
     * in a data object annotated with ROOT_PARAM_URI. The footer starts as "/", which setup treats
     * as absent.
     */
    public static DataObject getDefaultParams() throws ReportException {
        try {

            Object btempl = MarshallingUtils.newDocumentObject();
            btempl = AnnotatedObjectFactory.annotate(btempl, new DefaultMetadata("Header template", "", "", "", "", "", "", "", "", Xslt.HEADER_TEMPLATE_PARAM_URI));

            Object mainTempl = MarshallingUtils.newDocumentObject();
            mainTempl = AnnotatedObjectFactory.annotate(mainTempl, new DefaultMetadata("Body template", "", "", "", "", "", "", "", "", Xslt.BODY_TEMPLATE_PARAM_URI));

            Object etempl = MarshallingUtils.newDocumentObject("/");
            etempl = AnnotatedObjectFactory.annotate(etempl, new DefaultMetadata("Footer template", "", "", "", "", "", "", "", "", Xslt.FOOTER_TEMPLATE_PARAM_URI));


            DataObject data = MarshallingUtils.newDataObject(new Object[]{btempl, mainTempl, etempl});
            return (DataObject) AnnotatedObjectFactory.annotate(data, new DefaultMetadata("XSLT device parameters", "", "", "", "", "", "", "", "", Xslt.ROOT_PARAM_URI));
        } catch (Exception e) {
            throw new ReportException(e);
        }
    }

    /**
     * Converts the default parameter data into model Params and maps the model's factory and
     * visitor failures to ReportException.
     */
    public static Params getDefaultParams(ReportsModel rm) throws ReportException {
        try {
            return rm.newParams(getDefaultParams());
        } catch (ReportsModelFactoryException e) {
            throw new ReportException(e);
        } catch (ReportsModelVisitorException e) {
            throw new ReportException(e);
        }
    }
}
