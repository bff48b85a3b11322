/*
 * Runs a nested XRT template against a separate XML data document named by the extension element's
 * "data" attribute. The factory registers the extension under the id "xrt" and ties each instance
 * to the processor that met the element. transform first locates the data through the parent's URI
 * resolver, and otherwise as a local file or a URL. It then parses the data with dom4j and starts
 * a child Processor on the first child element, carrying over the parent's variable bindings, URI
 * resolver and default-value setting. Every checked parsing, resolution and I/O failure is
 * rethrown as XRTException.
 */
package com.ixnovia.xrt.process.ext;

import com.ixnovia.xrt.XRTException;
import com.ixnovia.xrt.process.JaxenSourceData;
import com.ixnovia.xrt.process.Processor;
import com.ixnovia.xrt.process.SourceDataException;
import com.ixnovia.xrt.process.XPathExpander;
import com.ixnovia.xrt.process.XRTExtension;
import com.ixnovia.xrt.process.XRTExtensionFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EmbeddedXRT implements XRTExtension {
	/**
	 * Processor whose URI resolver, bindings and expander setting are copied into each nested run;
	 * it is never modified here.
	 */
	private final Processor parentProc;

	public static class Factory implements XRTExtensionFactory {
		public String getID() {
			return "xrt";
		}

		public XRTExtension create(Processor processor) {
			return new EmbeddedXRT(processor);
		}
	}

	public EmbeddedXRT(Processor parentProc) {
		this.parentProc = parentProc;
	}

	public Node transform(Element extensionNode) throws XRTException {
		try {
			String urls = extensionNode.attributeValue("data");
			if (urls == null || "".equals(urls)) throw new XRTException("EmbeddedXRT extension: 'data' atribute missing value");

			StreamSource dataSrc = null;
			if (parentProc.getUriResolver() != null) {
				// A resolver may return null to fall through to the file or URL lookup below. Only
				// a StreamSource is accepted, because the parsing step reads its reader or input
				// stream directly.
				Source tsrc = parentProc.getUriResolver().resolve(urls, null);
				if (tsrc != null && !(tsrc instanceof StreamSource))
					throw new XRTException("URI resolver returned an unsupported source for the external data (ie. other than javax.xml.transform.stream.StreamSource):" + tsrc);
				dataSrc = (StreamSource)tsrc;
			}
			if (dataSrc == null) {
				// without a scheme the value is taken as a local file path
				if (urls.indexOf(':') < 0) {
					// A value such as "C:\data.xml" contains a colon, so it goes to the URL branch
					// rather than this file branch.
					File f = new File(urls);
					if (!f.exists()) throw new XRTException("XSLT extension: " + urls + " file not found");
					URL url = f.toURL();
					// The URL's external form becomes the system id, so the parsed document
					// records where it came from.
					dataSrc = new StreamSource(url.openStream(), url.toExternalForm());
				}
				else {
					URL url = new URL(urls);
					dataSrc = new StreamSource(url.openStream(), url.toExternalForm());
				}
			}

			SAXReader reader = new SAXReader();
			// Every external entity lookup, the DTD included, is answered with empty content, so
			// parsing reads nothing beyond the data source itself.
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document dataDoc;
			// When a resolver supplies both a reader and a stream, the reader takes precedence.
			if (dataSrc.getReader() != null) {
				dataDoc = reader.read(dataSrc.getReader(), dataSrc.getSystemId());
			}
			else if (dataSrc.getInputStream() != null) {
				dataDoc = reader.read(dataSrc.getInputStream(), dataSrc.getSystemId());
			}
			else
				throw new XRTException("Cannot parse the external data. Neither reader nor stream is available.");

			List children = extensionNode.elements();
			// The data has already been fetched and parsed by this point, so an extension element
			// with no child elements still fails on a bad "data" value; when the data is valid, it
			// produces no output node.
			if (children.isEmpty()) return null;

			// The nested processor evaluates its expressions against the parsed data document
			// through Jaxen.
			Processor proc = new Processor(new JaxenSourceData(dataDoc), null, null);
			// the parent's variables are keyed already; this processor keeps its own xrt ones
			Map bindings = new HashMap(parentProc.getContext().getBindings());
			// The map is a copy, so the parent's bindings stay unchanged. Putting the child's
			// entries last makes them win on equal keys.
			bindings.putAll(proc.getContext().getBindings());
			proc.getContext().setBindings(bindings);
			proc.setUriResolver(parentProc.getUriResolver());

			// The nested run uses the same element-text-as-default setting as the parent.
			boolean useDefaults = ((XPathExpander)parentProc.getExpander(XPathExpander.class)).isUseElementTextAsDefaultValue();
			((XPathExpander)proc.getExpander(XPathExpander.class)).setUseElementTextAsDefaultValue(useDefaults);

			// Only the first child element is run as the nested template; any further child
			// elements are ignored.
			return proc.start((Element)children.get(0));
		}
		catch (DocumentException e) {
			throw new XRTException(e);
		}
		catch (TransformerException e) {
			throw new XRTException(e);
		}
		catch (SourceDataException e) {
			throw new XRTException(e);
		}
		catch (MalformedURLException e) {
			throw new XRTException(e);
		}
		catch (IOException e) {
			throw new XRTException(e);
		}
	}
}
