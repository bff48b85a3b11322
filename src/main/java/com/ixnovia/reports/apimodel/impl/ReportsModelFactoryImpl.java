/*
 * Builds ReportsModel trees, either empty or parsed from an XML document read from a file, a
 * class-path resource or a raw stream. The Properties variant resolves the source and passes an
 * InputStream to the stream variant, which runs a SAX parse with the inner Handler. The handler
 * creates one bean per element and keeps open elements on a stack. It links each finished child
 * into its parent by reflection and hands the body of a Params element to an unmarshalling
 * handler. The root bean is kept in the model field and returned, and a proxy visitor set
 * beforehand makes new models come out as dynamic proxies.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.UnmarshallingHandler;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.proxies.ProxiedObject;
import com.ixnovia.reports.apimodel.ImmutableElementException;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ParamsSetter;
import com.ixnovia.reports.apimodel.ProxyConfiguration;
import com.ixnovia.reports.apimodel.ProxyHandler;
import com.ixnovia.reports.apimodel.ReleaseSetterException;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactory;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelSetter;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.SetterException;
import com.ixnovia.reports.apimodel.SetterNotAvailableException;
import com.ixnovia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.beanutils.PropertyUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportsModelFactoryImpl implements ReportsModelFactory {

	/**
	 * Property keys read by newReportsModel(Properties): the first names the location, the second
	 * says how it is resolved, as FILE_RESOURCE or CLASS_RESOURCE.
	 */
	public static final String PATH_TO_XML_KEY = "com.ixnovia.reports.path";
	public static final String SOURCE_SPECIFY_KEY = "com.ixnovia.reports.source";

	public static final String FILE_RESOURCE = "file";
	public static final String CLASS_RESOURCE = "class";

	/**
	 * the generated ReportsModel instance 
	 */
	private ReportsModel model;
	/**
	 * table for properties
	 */
	private Hashtable properties = new Hashtable();
	/**
	 * the proxy visitor for the generated ReportsModel instance
	 */
	private ReportsModelVisitor proxyVisitor;


	/**
	 * Without a proxy visitor the plain ReportsModelImpl is returned; with one, the model also
	 * keeps the visitor so the elements it creates later are proxied the same way.
	 */
	public ReportsModel newReportsModel() throws ReportsModelFactoryException, ReportsModelVisitorException {
		ReportsModel rm = null;
		if(proxyVisitor == null)
			rm = new ReportsModelImpl();
		else
			rm = new ReportsModelImpl(proxyVisitor);

		// try to build a proxy for this object
		if(proxyVisitor != null) {
			// The visitor fills the configuration for the real model, and that configuration
			// supplies the handler's settings and the proxy's class loader and interfaces.
			ProxyConfiguration conf = new ProxyConfigurationImpl(ReportsModel.class, rm);
			proxyVisitor.visit(rm, conf);
			// build a dynamic proxy for this ReportsElement
			ProxyHandler handler = new ProxyHandlerImpl();
			handler.setProxyConfiguration(conf);
			rm = (ReportsModel) Proxy.newProxyInstance(conf.getProxyClassLoader(), conf.getInterfaces(), handler);
			// This call goes through the new proxy and records the proxy as the element's proxy
			// object; the getters in ReportsModelImpl test getProxyObject to decide whether to
			// hand out proxies.
			rm.setProxyObject(rm);
		}

		return rm;
	}


	public ReportsModel newReportsModel(Properties props) throws ReportsModelFactoryException, ReportsModelVisitorException {
		if(props == null)
			throw new IllegalArgumentException("properties must not be null");

		String path = props.getProperty(PATH_TO_XML_KEY);
		if(path == null || path.equals(""))
			throw new IllegalArgumentException("path to xml missing");

		String type = props.getProperty(SOURCE_SPECIFY_KEY);
		if(type == null || type.equals(""))
			throw new IllegalArgumentException("source specification missing");

		InputStream is = null;
		// The type is trimmed and lower-cased before matching, so " File " selects the file branch
		// just as "file" does; any other value ends in the unknown-type exception.
		if(type.trim().toLowerCase().equals(FILE_RESOURCE)) {
			try {
				is = new FileInputStream(new File(path));
			} catch (FileNotFoundException e) {
				// A missing file is reported as an IllegalArgumentException carrying the original
				// message, like the other bad-input cases in this method.
				throw new IllegalArgumentException( e.getMessage());
			}
		}
		else if(type.trim().toLowerCase().equals(CLASS_RESOURCE)) {
			// Class resources are looked up through this class's own loader; a null stream means
			// the path matched nothing that loader can see.
			ClassLoader cl = ReportsModelFactoryImpl.class.getClassLoader();
			is = cl.getResourceAsStream(path);
			if(is == null)
				throw new IllegalArgumentException("path to resource is invalid");
		}
		else
			throw new IllegalArgumentException("unknown type of resource");

		// build ReportsModel from input stream
		return this.newReportsModel(is);
	}


	/**
	 * The result is the model field that Handler set when it met the root element, so it holds the
	 * most recently parsed root, which setProxyVisitor also works on.
	 */
	public ReportsModel newReportsModel(InputStream is) throws ReportsModelFactoryException, ReportsModelVisitorException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/namespaces", true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = factory.newSAXParser();
			// Wrapping the stream in a UTF-8 reader makes the parser take characters as UTF-8,
			// whatever encoding the XML declaration names.
			InputSource source = new InputSource(new InputStreamReader(is, "UTF-8"));

			parser.parse(source, new Handler());

			return model;
		} catch(FactoryConfigurationError e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch(ParserConfigurationException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch(SAXException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e.getMessage());
		} catch(IOException e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}


	/**
	 * SAX callbacks that turn elements into beans. The stack holds the bean of each open element,
	 * with the root model at the bottom; while handler is non-null, events belong to the Params
	 * bean on top of the stack and go to the unmarshaller instead.
	 */
	class Handler extends DefaultHandler {

		private Stack stack = new Stack();

		private UnmarshallingHandler handler = null;


		public void endElement(String uri, String localName, String qName) throws SAXException {
			try {
				
				// if actual processing params object delegate it
				if(handler != null) {
					// End tags go to the unmarshaller until it reports done; only then is its
					// DataObject stored into the Params on the stack top, the setter released even
					// on failure, and processing continues by popping that Params itself.
					handler.endElement(uri, localName, qName);
					if(!handler.isDone())
						return;

					Params p = (Params) stack.peek();
					ParamsSetter setter = null;
					try {
						setter = (ParamsSetter) p.getSetter();
						setter.setData((DataObject) handler.getObject());
					} finally {
						if(setter != null)
							setter.release();
					}
					handler = null;
				}
				
				// get object from stack
				Object bean = stack.pop();
				
				// if dummy don't process this bean
				if(bean == BeanFactory.DUMMY) {
					return;
				}

				// Popping the last bean means the root closed, and it has no parent to attach to.
				if(stack.isEmpty()) { // root element
					return;
				}

				Object parent = stack.peek();
				// if parent bean is the dummy don't set parent
				if(parent == null || parent == BeanFactory.DUMMY)
					return;

				// parent (incl. yourself) are ReportsModelElement object so 
				// access the real object and set the parent property
				Object realParent = ((ProxiedObject) parent).getRealObject();
				Object realBean = ((ProxiedObject) bean).getRealObject();
				PropertyUtils.setSimpleProperty(realParent, ((ReportsElementImpl) realBean).getParentProperty(), bean);
			} catch(Exception e) {
				// Any failure here, such as a bean that is not a ProxiedObject, surfaces as a
				// SAXException and ends the parse.
				throw new SAXException(e);
			}
		}


		public void characters(char[] ch, int start, int length) throws SAXException {
			
			try {
				
				// if handler is in use, delegate request to handler
				if(this.handler != null) {
					this.handler.characters(ch, start, length);
					return;
				}
				
				// Only the slice from start to start + length belongs to this call; it is trimmed,
				// and text that is only whitespace between tags is dropped.
				String str = new String(ch);
				str = str.substring(start, start + length);
				str = str.trim();
				if(str == null || str.trim().equals(""))
					return;
	
				// get object from stack
				Object bean = stack.peek();
	
				// if dummy don't process this bean
				if(bean == BeanFactory.DUMMY) {
					return;
				}
	
				// access the real object and set its text property
				ProxiedObject object = (ProxiedObject) bean;
				// Non-blank text is written to the text property of the real object of the
				// innermost open element, bypassing any proxy.
				PropertyUtils.setSimpleProperty(object.getRealObject(), "text", str);
			} catch(Exception e) {
				throw new SAXException(e);
			}
		}


		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			try {
				// create new object
				Object bean = null;
				// A bean is only created outside a Params body; inside one, newBean is skipped and
				// the element goes straight to the unmarshaller.
				if(handler == null)
					bean = BeanFactory.newBean(model, stack, namespaceURI, localName, qName, atts, ReportsModelFactoryImpl.this);

				// case params
				if(handler == null && bean instanceof Params) {
					// A Params element starts delegation. Its bean is pushed here because the
					// early return below skips the normal push, and the Params start tag is the
					// first event the new unmarshaller sees.
					handler = UnmarshallFactory.newInstance().newHandler();
					stack.push(bean);
				}

				if(handler != null) {
					// pass to handler
					handler.startElement(namespaceURI, localName, qName, atts);
					return;
				}

				// An empty stack means this is the document's first element, which is taken as the
				// model that newReportsModel returns.
				if(stack.isEmpty()) { // root element: ReportsModel
					assert bean instanceof ReportsModel;
					model = (ReportsModel) bean;
				}

				stack.push(bean);
			} catch(Exception e) {
				Log.err(e);
				throw new SAXException(e);
			}
		}

	}


	public Object getProperty(String name) {
		// Hashtable holds no null values, so null here means the name was never set.
		return properties.get(name);
	}


	public boolean hasProperty(String name) {

		return properties.containsKey(name);
	}


	public void setProperty(String name, Object value) {

		// Hashtable rejects null keys and values, so a null name or value throws
		// NullPointerException.
		properties.put(name, value);
	}


	public void setProxyVisitor(ReportsModelVisitor visitor) throws SetterNotAvailableException, ImmutableElementException, SetterException {
		// The visitor is kept for later newReportsModel() calls. When a model has already been
		// parsed, it is also passed into that model through its setter so its later new* elements
		// are proxied. A release failure is rethrown as SetterException.
		this.proxyVisitor = visitor;
		if(this.model != null) {
			ReportsModelSetter setter = (ReportsModelSetter) this.model.getSetter();
			setter.setProxyVisitor(visitor);
			try {
				setter.release();
			} catch(ReleaseSetterException e) {
				throw new SetterException(e);
			}
		}
	}

}
