/*
 * Exercises the store managers that StoreManagerFactory creates from an id or a class name. Some
 * tests call save directly on an FO stream; others deliver blocks through a destination built from
 * DestEnum. fo builds an FO document with a given number of identical page sequences, and
 * pdfContent inflates a PDF's content streams so the rendered words can be searched. The outputs
 * checked are PDF, PostScript through a printer, RTF, merged XML records, plain text and a Swing
 * preview. Further tests cover a refused class, a cancelled rendering and an unknown printer.
 */
package com.ixnovia.reports.persistence;

import static org.junit.Assert.*;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class StoreManagerFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One page sequence: a block with a bold inline and a one-cell table. The render tests search
	 * their output for these words.
	 */
	static final String PAGE = "<fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
			+ "<fo:block>Invoice <fo:inline font-weight='bold'>total</fo:inline></fo:block>"
			+ "<fo:table><fo:table-column column-width='3cm'/><fo:table-body><fo:table-row><fo:table-cell>"
			+ "<fo:block>Widgets</fo:block></fo:table-cell></fo:table-row></fo:table-body></fo:table>"
			+ "</fo:flow></fo:page-sequence>";

	/** FO of the given number of pages. */
	static String fo(int pages) {
		// Declares one 10cm square page master "p"; each appended sequence refers to it, so fo(3)
		// holds three sequences.
		StringBuilder fo = new StringBuilder("<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
				+ "<fo:layout-master-set><fo:simple-page-master master-name='p' page-height='10cm' page-width='10cm'>"
				+ "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>");
		for (int i = 0; i < pages; i++)
			fo.append(PAGE);
		return fo.append("</fo:root>").toString();
	}

	static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	static StoreManager manager(String smid) throws Exception {
		return StoreManagerFactory.getInstance().createStoreManager(smid);
	}

	/** The PDF's content streams, inflated. */
	static String pdfContent(byte[] pdf) throws Exception {
		StringBuilder text = new StringBuilder();
		// Matches each "stream" keyword followed by a line break, and the lookbehind skips
		// "endstream". ISO-8859-1 maps each byte to one char, so match offsets are byte offsets.
		Matcher m = Pattern.compile("(?<!end)stream\r?\n").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		while (m.find()) {
			Inflater inflater = new Inflater();
			// Inflates from just after the keyword; the Inflater stops at the end of the
			// compressed data, and at most 65536 bytes are taken from each stream.
			inflater.setInput(pdf, m.end(), pdf.length - m.end());
			byte[] buf = new byte[65536];
			text.append(new String(buf, 0, inflater.inflate(buf), StandardCharsets.ISO_8859_1));
		}
		return text.toString();
	}

	/** Runs the blocks through a destination writing with the store manager. */
	static Destination deliver(DestEnum type, String smid, Map params, String... blocks) throws Exception {
		// Sets the store manager and parameters before onInitialize, then sends one block per
		// string and finishes.
		Destination d = type.newDestination();
		d.setStoreManager(manager(smid));
		d.setParams(params);
		d.onInitialize();
		for (String block : blocks)
			d.onData(new Block(block.getBytes(StandardCharsets.UTF_8)));
		d.onFinished();
		return d;
	}

	String toFile(String smid, String... blocks) throws Exception {
		// Every call writes to the same file, "report", under the temporary root.
		File file = new File(tmp.getRoot(), "report");
		Map params = new HashMap();
		params.put(FileDestination.PARAM_NAME_FILE_NAME, file.getPath());
		deliver(DestEnum.LOCAL_FILE, smid, params, blocks);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void savesFoAsPdf() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		StoreManager sm = manager("pdf");
		sm.save(in(fo(1)), pdf);
		// A PDF starts with the "%PDF-" header.
		assertTrue(new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
		String content = pdfContent(pdf.toByteArray());
		assertTrue(content, content.contains("(Invoice)") && content.contains("(total)") && content.contains("(Widgets)"));
		assertEquals("pdf", sm.getDocumentExtension());
	}

	@Test
	public void printsFoThroughThePrinterDestination() throws Exception {
		// The printer writes its output as files into the folder this property names; the property
		// is cleared in finally.
		System.setProperty("standin.printer.folder", tmp.getRoot().getPath());
		try {
			Map params = new HashMap();
			params.put(PrinterDestination.PARAM_NAME_PRINTER, "Stand-in Printer");
			deliver(DestEnum.SERVER_PRINTER, "fop", params, fo(2));
		} finally {
			System.clearProperty("standin.printer.folder");
		}
		File[] printed = tmp.getRoot().listFiles();
		// The folder ends up holding exactly one file, the printed output of the two-page FO.
		assertEquals(1, printed.length);
		String ps = new String(Files.readAllBytes(printed[0].toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"));
		// fo(2) yields a second page marker in the PostScript.
		assertTrue(ps.contains("%%Page: 2 2"));
		// the renderer's text is written as hex strings
		assertTrue(ps.contains("<57696467657473>"));
	}

	@Test
	public void convertsFoToRtf() throws Exception {
		ByteArrayOutputStream rtf = new ByteArrayOutputStream();
		manager("rtf").save(in(fo(1)), rtf);
		String text = rtf.toString("UTF-8");
		assertTrue(text, text.startsWith("{\\rtf1"));
		// The bold inline becomes a {\b ...} group, and each block ends with \par.
		assertTrue(text, text.contains("Invoice {\\b total}\\par") && text.contains("Widgets\\par"));
	}

	@Test
	public void appendsXmlRecordsUnderOneRoot() throws Exception {
		// Two records, each with its own declaration, must come out as one declaration and one
		// order root holding three items.
		String xml = toFile("xmlappender", "<?xml version='1.0' encoding='UTF-8'?><order><item>a &amp; b</item></order>",
				"<?xml version='1.0' encoding='UTF-8'?><order><item>c</item><item>d</item></order>");
		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8'"));
		assertTrue(xml, xml.endsWith("</order>"));
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertEquals("order", root.getTagName());
		assertEquals(3, root.getElementsByTagName("item").getLength());
		// The entity &amp; is decoded, and the item texts join as "a & b", "c", "d".
		assertEquals("a & bcd", root.getTextContent());
		// records without a declaration, as save gets them, still give a well-formed document
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		manager("xmlappender").save(in("<order><item>e</item></order><order><item>f</item></order>"), saved);
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(saved.toByteArray())).getDocumentElement();
		assertEquals("ef", root.getTextContent());
	}

	static Element root(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	@Test
	public void xmlRecordsKeepNamespacesAndDeclareTheEncodingWritten() throws Exception {
		String rec = "<o:orders xmlns:o='urn:o'><o:order xmlns='urn:d'><item>caf&#233;</item></o:order></o:orders>";
		// The é is a character reference, so the input bytes are the same in either encoding. The
		// result parses from its UTF-8 bytes only if the encoding it declares matches what was
		// written.
		String xml = toFile("xmlappender", "<?xml version='1.0' encoding='ISO-8859-1'?>" + rec, rec);
		assertEquals("caf\u00e9caf\u00e9", root(xml.getBytes(StandardCharsets.UTF_8)).getTextContent());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		manager("xmlappender").save(in("<?xml version='1.0'?>" + rec), saved);
		assertEquals("caf\u00e9", root(saved.toByteArray()).getTextContent());
	}

	@Test
	public void aFileThatCannotBeWrittenFailsTheDelivery() throws Exception {
		// a record that does not parse, and a report that does not render
		for (String smid : new String[] {"xmlappender", "pdf"})
			try {
				// An unclosed element is not a parseable record and does not render.
				toFile(smid, "<order>");
				fail(smid);
			} catch (RuntimeException | ReportException e) {
			}
	}

	@Test
	public void appendsPlainText() throws Exception {
		// The plain store manager concatenates the blocks unchanged.
		assertEquals("alpha\nbeta\n", toFile("plain", "alpha\n", "beta\n"));
	}

	@Test
	public void previewShowsTheGivenNumberOfPages() throws Exception {
		Map params = new HashMap();
		// Asks for one page out of a three-page FO; the label "Page 1 of 1" shows the preview kept
		// only that many.
		params.put(PreviewDestination.PARAM_NAME_PAGES, "1");
		deliver(DestEnum.PREVIEW, "fop", params, fo(3));
		// An empty task run with invokeAndWait returns only after earlier events on the Swing
		// queue are processed, so the preview frame is visible by then.
		SwingUtilities.invokeAndWait(() -> {});
		Frame preview = null;
		// Keeps the last visible frame found.
		for (Frame f : Frame.getFrames())
			if (f.isVisible())
				preview = f;
		assertNotNull(preview);
		try {
			assertTrue(labels(preview).contains("Page 1 of 1"));
		} finally {
			preview.dispose();
		}
	}

	/**
	 * Collects label texts depth-first, one per line, through every nested container.
	 */
	static String labels(Component c) {
		String text = c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "";
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				text += labels(child);
		return text;
	}

	@Test
	public void refusesAClassThatIsNoStoreManager() throws Exception {
		try {
			// A full class name is accepted as the id; a class that is not a StoreManager is
			// refused with a message naming the interface.
			manager("java.lang.Object");
			fail();
		} catch (ReportException e) {
			assertTrue(e.getMessage().contains(StoreManager.class.getName()));
		}
	}

	@Test
	public void cancelStopsARunningRendering() throws Exception {
		final StoreManager sm = manager("fop");
		// the FO is read a little at a time, and the rendering is cancelled once a page has been read
		InputStream slow = new FilterInputStream(in(fo(3))) {
			int read;

			public int read(byte[] b, int off, int len) throws IOException {
				// At most 50 bytes per call, so the cancel can fire partway through parsing.
				int n = super.read(b, off, Math.min(len, 50));
				read += Math.max(n, 0);
				try {
					// Cancels once more than one page's worth of FO has been read; the FO is
					// ASCII, so its length in chars equals its length in bytes.
					if (read > fo(1).length())
						sm.cancel();
				} catch (ReportException e) {
					throw new IOException(e);
				}
				return n;
			}
		};
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try {
			sm.save(slow, pdf);
			fail();
		} catch (ReportException e) {
			// The cancel surfaces from save as a ReportException with this message.
			assertEquals("FO tree building cancelled.", e.getMessage());
		}
	}

	@Test
	public void refusesAnUnknownPrinter() throws Exception {
		// No store manager is set; onInitialize refuses the printer name before any data arrives.
		Destination d = DestEnum.SERVER_PRINTER.newDestination();
		Map params = new HashMap();
		params.put(PrinterDestination.PARAM_NAME_PRINTER, "No such printer");
		d.setParams(params);
		try {
			d.onInitialize();
			fail();
		} catch (ReportException e) {
			assertEquals("Unknown printer: No such printer", e.getMessage());
		}
	}
}
