/*
 * Checks the Xslt device using templates written into a repository mounted on a temporary folder
 * and a model read from a class resource. model is public so other tests reuse it. It sets the
 * repository root property, writes head.xsl and main.xsl as text-output stylesheets, then loads
 * the model. In the report chain, the second device applies head to the first block only and main
 * to every block. The first device of the noMain chain has no main template, so its setup must
 * fail.
 */
package com.ixnovia.reports.device;

import static org.junit.Assert.*;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.repository.RepositoryController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XsltTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unmountRepository() {
		// Unmounts the repository that model mounted by setting this property.
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	/**
	 * The test model, with its templates head.xsl and main.xsl in a repository mounted on root.
	 */
	public static ReportsModel model(File root) throws Exception {
		System.setProperty(RepositoryController.ROOT_PROPERTY, root.getPath());
		File templates = new File(root, "defs/reports/templates");
		// mkdirs creates every missing folder on the path.
		templates.mkdirs();
		// head matches the document root and writes head; while main matches r and writes its v
		// attribute, so block v=1 gives v=1;.
		template(new File(templates, "head.xsl"), "<xsl:template match='/'>head;</xsl:template>");
		template(new File(templates, "main.xsl"), "<xsl:template match='/r'>v=<xsl:value-of select='@v'/>;</xsl:template>");
		Properties props = new Properties();
		props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, "com/ixnovia/reports/device/model.xml");
		props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, ReportsModelFactoryImpl.CLASS_RESOURCE);
		return new ReportsModelFactoryImpl().newReportsModel(props);
	}

	private static void template(File f, String body) throws Exception {
		Files.write(f.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/>" + body + "</xsl:stylesheet>").getBytes("UTF-8"));
	}

	/**
	 * Linear search by name; an unknown name throws IllegalArgumentException carrying that name.
	 */
	public static Chain chain(ReportsModel model, String name) {
		Chain[] chains = model.getChains();
		for (int i = 0; i < chains.length; i++)
			if (name.equals(chains[i].getName()))
				return chains[i];
		throw new IllegalArgumentException(name);
	}

	private static JobSpecification spec(Chain chain) throws Exception {
		return new JobSpecification("x", chain, DestEnum.FAX, new HashMap(), false, false, false, false, null, null, null, new ExplicitCancelMonitor(), null);
	}

	@Test
	public void appliesTheHeaderToTheFirstBlockOnlyAndTheMainTemplateToEvery() throws Exception {
		Chain chain = chain(model(tmp.getRoot()), "report");
		Xslt xslt = new Xslt();
		// Device reference 1 of the report chain is the Xslt device.
		xslt.setup(chain.getDeviceReferences()[1], spec(chain));
		xslt.setInputDevice(new AbstractDevice() {
			int n = 0;

			public Block read() {
				// ++n runs before the concatenation, so the blocks are <r v='1'/> then <r v='2'/>,
				// followed by null.
				return n < 2 ? new Block(("<r v='" + ++n + "'/>").getBytes()) : null;
			}

			public boolean acceptContentType(String contentType) {
				return false;
			}

			public String getContentType() {
				return "text/xml";
			}
		});
		// Only the first block gets the head output in front of main's.
		assertEquals("head;v=1;", new String(xslt.read().getData(), "UTF-8"));
		assertEquals("v=2;", new String(xslt.read().getData(), "UTF-8"));
		assertNull(xslt.read());
	}

	@Test
	public void refusesAMissingMainTemplate() throws Exception {
		Chain chain = chain(model(tmp.getRoot()), "noMain");
		try {
			new Xslt().setup(chain.getDeviceReferences()[0], spec(chain));
			fail("set up without a main template");
		} catch (ReportException e) {
			// setup throws a ReportException whose cause holds the message.
			assertEquals("Main XSLT template name missing", e.getCause().getMessage());
		}
	}
}
