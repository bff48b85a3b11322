/*
 * Applies an XSLT stylesheet, named by the extension element's "template" attribute, to a copy of
 * that element, and returns the root element of the result. The factory registers it under "xslt"
 * and captures the processor's URI resolver. That resolver is used both to locate the stylesheet
 * and as the transformer's resolver during the transformation. Configuration, transformation and
 * I/O failures are rethrown as XRTException.
 */
package com.ixnovia.xrt.process.ext;

import com.ixnovia.xrt.XRTException;
import com.ixnovia.xrt.process.Processor;
import com.ixnovia.xrt.process.XRTExtension;
import com.ixnovia.xrt.process.XRTExtensionFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

public class XSLT implements XRTExtension {
	private final URIResolver uriResolver;

	public static class Factory implements XRTExtensionFactory {
		public String getID() {
			return "xslt";
		}

		public XRTExtension create(Processor processor) {
			return new XSLT(processor.getUriResolver());
		}
	}

	public XSLT(URIResolver uriResolver) {
		this.uriResolver = uriResolver;
	}

	public Node transform(Element extensionNode) throws XRTException {
		try {
			String urls = extensionNode.attributeValue("template");
			if (urls == null || "".equals(urls)) throw new XRTException("XSLT extension: template atribute missing value");

			Source templSrc = null;
			if (uriResolver != null) {
				// Whatever Source type the resolver returns is passed straight to the
				// TransformerFactory; a null result falls through to the file or URL lookup.
				templSrc = uriResolver.resolve(urls, null);
			}
			if (templSrc == null) {
				// without a scheme the value is taken as a local file path
				if (urls.indexOf(':') < 0) {
					File f = new File(urls);
					if (!f.exists()) throw new XRTException("XSLT extension: " + urls + " file not found");
					URL url = f.toURL();
					templSrc = new StreamSource(url.openStream());
				}
				else {
					URL url = new URL(urls);
					templSrc = new StreamSource(url.openStream());
				}
			}

			// A new factory and a newly compiled stylesheet are created on every call; nothing is
			// cached between extension elements.
			Transformer tr = TransformerFactory.newInstance().newTransformer(templSrc);
			if (uriResolver != null) tr.setURIResolver(uriResolver);

			Document tmp = DocumentFactory.getInstance().createDocument();
			// The clone becomes the root of a throwaway document, so the extension element stays
			// in place in the template being processed.
			tmp.setRootElement((Element)extensionNode.clone());
			DocumentSource src = new DocumentSource(tmp);
			DocumentResult res = new DocumentResult();
			tr.transform(src, res);
			Element root = res.getDocument().getRootElement();
			// Detaching frees the root from the result document so the caller can insert it into
			// another tree.
			root.detach();
			return root;
		} catch (TransformerConfigurationException e) {
			throw new XRTException(e);
		} catch (IOException e) {
			throw new XRTException(e);
		} catch (TransformerException e) {
			throw new XRTException(e);
		}
	}
}
