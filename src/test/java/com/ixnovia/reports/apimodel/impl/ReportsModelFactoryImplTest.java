/*
 * Exercises ReportsModelFactoryImpl. It loads models from a class path resource, a file or a
 * stream, edits them through setters, and serializes them and reads them back. It also proxies
 * model objects with extra interfaces through a proxy visitor, refuses bad input, grants one
 * setter at a time and Java-serializes params. Most tests read the model.xml resource next to this
 * class and reach the xslt device as the chain's second reference, whose data holds an XPath array
 * annotated with TemplateMetadata.
 */
package com.ixnovia.reports.apimodel.impl;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.reports.apimodel.*;
import com.ixnovia.reports.apimodel.io.impl.SerializerImpl;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.Test;

public class ReportsModelFactoryImplTest {

	/** A metadata subclass with fields of its own, as the Xrt device's template metadata. */
	static class TemplateMetadata extends DefaultMetadata {
		/**
		 * These fields have no counterpart in DefaultMetadata; the tests check that they survive
		 * writing, reading back and Java serialization.
		 */
		private String version;
		private boolean fragmented;

		TemplateMetadata(String name) {
			super(name, null, null, null, null, null, null, null, null, null);
		}
	}

	public interface Labelled {
		String label();
	}

	/**
	 * PATH_TO_XML_KEY gives the path and SOURCE_SPECIFY_KEY how to read it, for example class or
	 * file.
	 */
	static ReportsModel load(String source, String path) throws Exception {
		Properties props = new Properties();
		props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, path);
		props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, source);
		return new ReportsModelFactoryImpl().newReportsModel(props);
	}

	static String write(ReportsModel model) throws Exception {
		StringWriter w = new StringWriter();
		SerializerImpl serializer = new SerializerImpl();
		serializer.setReportsModel(model);
		serializer.serialize(w);
		return w.toString();
	}

	/**
	 * Takes the first element of the second child of the xslt device's data, an annotated XPath,
	 * and casts its annotation to TemplateMetadata.
	 */
	static TemplateMetadata totalMetadata(ReportsModel model) throws Exception {
		DataObject data = model.getChains()[0].getDeviceReferences()[1].getParams().getData();
		ArrayObject xpaths = (ArrayObject) data.getChildren()[1];
		return (TemplateMetadata) ((Annotated) xpaths.getElement(0)).getAnnotation();
	}

	@Test
	public void loadsEditsWritesAndReadsBackEqual() throws Exception {
		// The source " Class ", with spaces and a capital, still loads the class path resource, as
		// "class" does further down.
		ReportsModel model = load(" Class ", "com/ixnovia/reports/apimodel/impl/model.xml");
		assertEquals(1, model.getInstalledListeners().length);
		assertEquals(2, model.getInstalledDevices().length);
		Chain chain = model.getChains()[0];
		assertEquals("plain", chain.getStorageFilter());
		DeviceRef xslt = chain.getDeviceReferences()[1];
		assertEquals("xslt", xslt.getReferencedDevice().getName());
		assertEquals("progress", xslt.getListeners()[0].getReferencedListener().getName());
		DataObject data = xslt.getParams().getData();
		assertEquals("/defs/reports/templates/invoice.xsl",
				data.getObject("http://www.ixnovia.com/reports/device/xslt/params/runTemplate/").toString());
		assertEquals("1.0", totalMetadata(model).version);
		assertTrue(totalMetadata(model).fragmented);

		// edit: another storage filter, and the input device again at the chain's end
		ChainSetter cs = (ChainSetter) chain.getSetter();
		cs.setStorageFilter("pdf");
		// The new reference gets params holding a single string object.
		DeviceRef ref = model.newDeviceRef(model.getInstalledDevices()[0]);
		((DeviceRefSetter) ref.getSetter()).setParams(model.newParams(
				MarshallingUtils.newDataObject(new Object[] { MarshallingUtils.newStringObject("x") })));
		cs.addDeviceReference(ref);
		cs.release();

		String xml = write(model);
		File file = File.createTempFile("model", ".xml");
		file.deleteOnExit();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write(xml);
		}
		// The written file is read back and written again to the same text, so the added third
		// reference and the TemplateMetadata fields must round-trip.
		ReportsModel again = load("file", file.getPath());
		assertEquals(xml, write(again));
		assertEquals("pdf", again.getChains()[0].getStorageFilter());
		assertEquals(3, again.getChains()[0].getDeviceReferences().length);
		assertEquals("1.0", totalMetadata(again).version);
		assertTrue(totalMetadata(again).fragmented);
	}

	@Test
	public void proxyVisitorServesAnExtraInterface() throws Exception {
		ReportsModelFactoryImpl factory = new ReportsModelFactoryImpl();
		// Each device's proxy also implements Labelled, backed by an instance that names the
		// device it was given.
		factory.setProxyVisitor(new ReportsModelVisitor() {
			public void visit(Device device, Object conf) {
				final Device real = device;
				((ProxyConfiguration) conf).setInterfaces(new Class[] { Labelled.class });
				((ProxyConfiguration) conf).setInstances(new Object[] { new Labelled() {
					public String label() {
						return "device " + real.getName();
					}
				} });
			}
			public void visit(Chain chain, Object conf) {}
			public void visit(ReportsModel model, Object conf) {}
			public void visit(Params params, Object conf) {}
			public void visit(DeviceRef ref, Object conf) {}
			public void visit(DeviceListener listener, Object conf) {}
			public void visit(DeviceListenerRef ref, Object conf) {}
		});
		ReportsModel model = factory.newReportsModel(
				getClass().getResourceAsStream("model.xml"));
		Device device = model.getInstalledDevices()[1];
		assertEquals("device xslt", ((Labelled) device).label());
		// The chain's reference resolves to the same proxied device that was installed.
		assertSame(device, model.getChains()[0].getDeviceReferences()[1].getReferencedDevice());
	}

	@Test
	public void lateProxyVisitorLeavesTheSetterFreeAndProxiesThrowDeclaredExceptions() throws Exception {
		ReportsModelFactoryImpl factory = new ReportsModelFactoryImpl();
		ReportsModel model = factory.newReportsModel(getClass().getResourceAsStream("model.xml"));
		// This visitor, a dynamic proxy that returns null from every call, is set only after the
		// model was loaded; newDevice still returns a proxy.
		factory.setProxyVisitor((ReportsModelVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ReportsModelVisitor.class }, (proxy, method, args) -> null));
		model.getSetter().release();
		Device device = model.newDevice();
		assertTrue(Proxy.isProxyClass(device.getClass()));
		// The first getSetter takes the setter. The second, made without a release, must surface
		// the declared SetterNotAvailableException through the proxy, because a wrapped exception
		// would escape the catch.
		device.getSetter();
		try {
			device.getSetter();
			fail();
		} catch (SetterNotAvailableException e) {
		}
	}

	@Test
	public void factoryRefusesMissingPathUnknownSourceAndUnknownReference() throws Exception {
		// An empty path, an unknown source type and a chain that refers to a device that is not
		// installed each raise IllegalArgumentException with the message checked.
		try {
			load("file", "");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("path to xml missing", e.getMessage());
		}
		try {
			load("ftp", "model.xml");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unknown type of resource", e.getMessage());
		}
		try {
			new ReportsModelFactoryImpl().newReportsModel(new ByteArrayInputStream(
					"<reports><chain name='c'><device ref='nope'/></chain></reports>".getBytes("UTF-8")));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("missing installed device nope"));
		}
	}

	@Test
	public void oneSetterAtATimeUntilReleased() throws Exception {
		ReportsModel model = new ReportsModelFactoryImpl().newReportsModel();
		DeviceListenerRef ref = model.newDeviceListenerRef(model.newDeviceListener());
		// While the setter is held, a second getSetter fails. After release, the params that were
		// set are visible, and the old setter refuses further use with SetterException and a
		// second release with ReleaseSetterException. A new setter can then be taken.
		DeviceListenerRefSetter setter = (DeviceListenerRefSetter) ref.getSetter();
		try {
			ref.getSetter();
			fail();
		} catch (SetterNotAvailableException e) {
		}
		Params params = model.newParams();
		setter.setParams(params);
		setter.release();
		assertSame(params, ref.getParams());
		try {
			setter.setParams(null);
			fail();
		} catch (SetterException e) {
		}
		try {
			setter.release();
			fail();
		} catch (ReleaseSetterException e) {
		}
		assertNotNull(ref.getSetter());
	}

	@Test
	public void paramsSurviveJavaSerialization() throws Exception {
		ReportsModel model = load("class", "com/ixnovia/reports/apimodel/impl/model.xml");
		ParamsImpl params = (ParamsImpl) model.getChains()[0].getDeviceReferences()[1].getParams();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The params are written and read back with Java serialization; their data, marshalled to
		// UTF-8, must match the original, including the TemplateMetadata version.
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(params);
		}
		ParamsImpl copy = (ParamsImpl) new ObjectInputStream(
				new ByteArrayInputStream(bos.toByteArray())).readObject();
		ByteArrayOutputStream a = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
		MarshallingUtils.marshallToStream(params.getData(), a, "UTF-8");
		MarshallingUtils.marshallToStream(copy.getData(), b, "UTF-8");
		assertEquals(a.toString("UTF-8"), b.toString("UTF-8"));
		assertTrue(a.toString("UTF-8").contains("name=\"version\" value=\"1.0\""));
	}
}
