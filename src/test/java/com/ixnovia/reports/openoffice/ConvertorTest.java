/*
 * Checks the conversion of Writer documents to XRT. writeSxw zips the content and styles resources
 * kept beside the test, together with one picture, and Convertor.main turns that archive into an
 * XRT file. XPath queries over the result then check page masters, repeatable rows, field
 * expansions, leaders, page breaks, graphics and fonts. The remaining tests call the input-field
 * builder and the image builder on their own through a ContentBuilderFactory. These use a
 * hand-made AliasTranslator and a system property for the image URL prefix. select and value share
 * one namespace map that binds the fo and xrt prefixes.
 */
package com.ixnovia.reports.openoffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.ixnovia.xrt.process.Processor;
import com.ixnovia.xrt.process.XPathExpander;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertorTest
{
	/**
	 * Serves both as the field description and as the only alias the test translator recognises.
	 */
	private static final String CUSTOMER = "/invoices/invoice[ri(0)]/customer";

	/**
	 * Content of the packed picture; the conversion test compares the extracted file with it byte
	 * for byte.
	 */
	private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G'};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Zips the Writer 1.0 document kept beside this test with a picture under Pictures/. */
	private File writeSxw() throws Exception
	{
		File sxw = tmp.newFile("invoice.sxw");
		// try-with-resources closes the zip, writing its central directory before the converter
		// opens the file.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(sxw)))
		{
			for (String name : new String[] {"content.xml", "styles.xml"})
			{
				zos.putNextEntry(new ZipEntry(name));
				try (InputStream is = getClass().getResourceAsStream("sxw/" + name))
				{
					is.transferTo(zos);
				}
			}
			// A directory entry comes before the picture; each putNextEntry closes the entry
			// before it.
			zos.putNextEntry(new ZipEntry("Pictures/"));
			zos.putNextEntry(new ZipEntry("Pictures/logo.png"));
			zos.write(PICTURE);
		}
		return sxw;
	}

	/**
	 * Returns every match in document order, so callers can count matches or take the first one.
	 */
	private static List select(Object node, String expr)
	{
		Map<String, String> ns = new HashMap<String, String>();
		ns.put("fo", Convertor.NS_FO.getURI());
		ns.put("xrt", Processor.XRT_URI);
		XPath xpath = DocumentHelper.createXPath(expr);
		xpath.setNamespaceURIs(ns);
		return xpath.selectNodes(node);
	}

	private static String value(Object node, String expr)
	{
		// Takes the text of the first match; an expression that matches nothing throws
		// IndexOutOfBoundsException instead of returning null.
		return ((org.dom4j.Node) select(node, expr).get(0)).getText();
	}

	@Test
	public void convertsWriterDocumentFromCommandLine() throws Exception
	{
		File sxw = writeSxw();
		// The output gets its own folder so that the Pictures directory copied beside it can be
		// checked on its own.
		File out = new File(tmp.newFolder("out"), "invoice.xrt");
		Convertor.main(new String[] {sxw.getPath(), out.getPath(), "true"});

		Document xrt = new SAXReader().read(out);
		assertEquals("21cm", value(xrt, "/fo:root/fo:layout-master-set/fo:simple-page-master[@master-name='pm1']/@page-width"));
		assertEquals("pm1", value(xrt, "/fo:root/fo:page-sequence/@master-reference"));
		assertEquals("true", value(xrt, "//fo:flow/@xrt:repeatable"));
		assertEquals("false", value(xrt, "//fo:flow/@xrt:involve"));
		// Exactly two table rows are marked both repeatable and involved.
		assertEquals(2, select(xrt, "//fo:table-row[@xrt:repeatable='true' and @xrt:involve='true']").size());
		assertEquals("/invoices/invoice[ri(0)]/number/text()", value(xrt, "//fo:flow/fo:block[1]/fo:inline/xrt:expansion/@xrt:select"));
		assertEquals(1, select(xrt, "//fo:leader").size());
		assertEquals(1, select(xrt, "//fo:block[@break-after='page']").size());
		assertEquals("Pictures/logo.png", value(xrt, "//fo:external-graphic/@src"));
		assertEquals("http://example.com/logo.png", value(xrt, "(//fo:external-graphic)[2]/@src"));
		// The picture is extracted next to the output, under the same relative path as its src.
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(out.getParentFile(), "Pictures/logo.png").toPath()));
		// Standard has no font of its own: the default paragraph style's Arial
		assertEquals("Helvetica", value(xrt, "//fo:flow/fo:block[2]/@font-family"));
		// the source is no longer open (Linux: /proc/self/fd links to each open file)
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			// Entries in the fd folder are symbolic links, and getCanonicalPath resolves each one
			// to the file it points at.
			assertNotEquals(sxw.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	/** Translates CUSTOMER to query; when isReference, CUSTOMER is a reference translated to reference. */
	private static AliasTranslator translator(final String query, final String reference, final boolean isReference)
	{
		// translate answers only CUSTOMER and returns null for any other alias; translateReference
		// ignores its argument and always returns the given reference.
		return new AliasTranslator()
		{
			public String translate(String alias) { return CUSTOMER.equals(alias) ? query : null; }

			public boolean isReference(String alias) { return isReference && CUSTOMER.equals(alias); }

			public String translateReference(String alias) { return reference; }
		};
	}

	/**
	 * Builds a lone text-input element whose description is the field and runs the input-field
	 * builder into a throwaway hook element. It returns the select attribute of the expansion
	 * element the builder appended.
	 */
	private static String convertField(String description, AliasTranslator at) throws ConversionException
	{
		Element input = DocumentHelper.createElement(new QName("text-input", Convertor.NS_TEXT));
		input.addAttribute(new QName("description", Convertor.NS_TEXT), description);
		Element hook = DocumentHelper.createElement("hook");
		new InputFieldBuilder(new ContentBuilderFactory(false, at), null).construct(input, hook);
		return hook.element(Processor.XRT_EXPANSION_TAG).attributeValue(XPathExpander.XRT_SELECT_ATTR);
	}

	@Test
	public void translatorRules() throws Exception
	{
		// an alias translated; an untranslated one (null) kept as the query
		assertEquals("/invoices/invoice[ri(0)]/client", convertField(CUSTOMER, translator("/invoices/invoice[ri(0)]/client", null, false)));
		// The number path is not CUSTOMER, so translate gives null and the description itself
		// becomes the select.
		assertEquals("/invoices/invoice[ri(0)]/number", convertField("/invoices/invoice[ri(0)]/number", translator("x", null, false)));
		// a reference translated, and one without translation refused
		assertEquals(CUSTOMER, convertField(CUSTOMER, translator(null, "/customers/customer[1]", true)));
		try
		{
			convertField(CUSTOMER, translator(null, null, true));
			fail("a reference without translation was converted");
		}
		catch (ConversionException e)
		{
			// The message names the alias that could not be resolved.
			assertEquals("Cannot get xpath expression for the " + CUSTOMER + " alias", e.getMessage());
		}
	}

	@Test
	public void imagePathTakesServerUrlPrefix() throws Exception
	{
		Element image = DocumentHelper.createElement(new QName("image", Convertor.NS_DRAW));
		image.addAttribute(new QName("href", Convertor.NS_XLINK), "#Pictures/logo.png");
		image.addAttribute(new QName("width", Convertor.NS_SVG), "2cm");
		image.addAttribute(new QName("height", Convertor.NS_SVG), "1cm");
		Element hook = DocumentHelper.createElement("hook");
		// Set only around construct and cleared in finally, so the prefix cannot reach other
		// tests.
		System.setProperty(Convertor.SERVER_URL_PREFIX_KEY, "http://reports/img");
		try
		{
			new ImageBuilder(new ContentBuilderFactory(false, null), null).construct(image, hook);
		}
		finally
		{
			System.clearProperty(Convertor.SERVER_URL_PREFIX_KEY);
		}
		// The leading "#" and the Pictures folder are dropped, and the file name is joined to the
		// prefix with a slash.
		assertEquals("http://reports/img/logo.png", value(hook, "fo:external-graphic/@src"));
	}
}
