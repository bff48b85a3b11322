/*
 * Exercises the editor of one Xrt template parameter against a repository rooted in a temporary
 * folder. Test templates are built by copying the bundled empty sxw archive with chosen paragraphs
 * placed in its content.xml. An XPath library file may sit next to them. The parameters are
 * unmarshalled from PARAMS with a template version filled in. Per the first test, version 1.0
 * compiles a field to the used XPath's expression, while 1.1 keeps the library key. The click
 * helper presses a panel button on the event thread, answers each option dialog it raises, and
 * returns their messages. The last test runs the editor in postponed mode.
 */
package com.ixnovia.reports.device;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.xrt.process.XMLXPathLibrary;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XRTEditorTest {

	/** Params of template "inv" in their XML form, as an older model keeps them, with one used XPath. */
	private static final String PARAMS = "<object kind='data'><object kind='string' value='inv'><metadata class='"
			+ Xrt.TemplateParamMetadata.class.getName() + "'><field name='name' value='inv'/><field name='version' value='%s'/>"
			+ "<field name='xpathLibraryName' value='lib'/></metadata></object><object kind='array' type='"
			+ "com.ixnovia.marshalling.objects.StringObject' dimensions='1'><metadata class='com.ixnovia.metadata.DefaultMetadata'>"
			+ "<field name='locationUri' value='" + Xrt.USED_XPATHS_PARAM_URI + "'/></metadata><object kind='string' value='/d/n'>"
			+ "<metadata class='" + Xrt.UsedXPathMetadata.class.getName() + "'><field name='name' value='n'/></metadata>"
			+ "</object></object></object>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set before each test to defs/reports/templates under the temporary root.
	 */
	Path templates;

	@Before
	public void repository() throws IOException {
		// Cleared after each test by clearRepository.
		System.setProperty(RepositoryController.ROOT_PROPERTY, tmp.getRoot().getPath());
		templates = tmp.newFolder("defs", "reports", "templates").toPath();
	}

	@After
	public void clearRepository() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	/** Writes the empty template with the given paragraphs in place of its own. */
	static void sxw(Path file, String paragraphs) throws IOException {
		// Copies every entry of the bundled archive under its own name; only content.xml changes,
		// where each empty paragraph <text:p/> is replaced by the given markup.
		try (ZipInputStream in = new ZipInputStream(XRTEditor.class.getClassLoader().getResourceAsStream(XRTEditor.class.getName() + ".template.sxw"));
				ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
			// The loop ends when getNextEntry gives null, and readAllBytes reads only the current
			// entry.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(e.getName()));
				byte[] bytes = in.readAllBytes();
				out.write(e.getName().equals("content.xml") ? new String(bytes, StandardCharsets.UTF_8).replace("<text:p/>", paragraphs).getBytes(StandardCharsets.UTF_8) : bytes);
			}
		}
	}

	/** Clicks the button on the event thread and answers each dialog it shows; gives their messages. */
	static List<String> click(Component panel, String button, String... answers) throws Exception {
		// A FutureTask lets the test wait for the click to end and see any exception it threw.
		FutureTask<Void> clicked = new FutureTask<>(() -> find(panel, button).doClick(), null);
		// Queued rather than run with invokeAndWait, because the dialogs the click raises are
		// modal and would block until answered.
		SwingUtilities.invokeLater(clicked);
		List<String> messages = new ArrayList<>();
		for (String answer : answers) {
			JOptionPane pane = null;
			// Polls every 50 ms with no upper bound until some dialog is showing.
			while (pane == null) {
				Thread.sleep(50);
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			}
			// String.valueOf records a null message as the text "null".
			messages.add(String.valueOf(pane.getMessage()));
			JOptionPane shown = pane;
			// For an input dialog the input value is what it returns; setting the value then
			// closes the dialog that JOptionPane created.
			SwingUtilities.invokeAndWait(() -> {
				shown.setInputValue(answer);
				shown.setValue(JOptionPane.OK_OPTION);
			});
		}
		// Waits up to 30 seconds for the click handler to finish; get rethrows its failure wrapped
		// in an ExecutionException.
		clicked.get(30, TimeUnit.SECONDS);
		return messages;
	}

	/**
	 * Depth-first search by button text; returns null when no button in the tree has that text.
	 */
	private static AbstractButton find(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			AbstractButton b = find(child, text);
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Fills the version into PARAMS, then unmarshalls the result as UTF-8.
	 */
	private static DataObject params(String version) throws Exception {
		return (DataObject) UnmarshallFactory.newInstance().unmarshall(
				new ByteArrayInputStream(String.format(PARAMS, version).getBytes(StandardCharsets.UTF_8)), "UTF-8");
	}

	/**
	 * The one dialog compiling raises asks for the server URL; the compiled template is then read
	 * back from inv.xrt.
	 */
	private String compile(String version) throws Exception {
		DataObject params = params(version);
		Object template = params.getChildren()[0];
		XRTEditor editor = new XRTEditor(template, new DOMObjectModifier(params, template));
		assertEquals(List.of("Enter server URL for external resources:"),
				click(editor.getPanel(), "Compile template", "http://localhost/Pictures"));
		return Files.readString(templates.resolve("inv.xrt"));
	}

	@Test
	public void compilesTheTemplateWithTheUsedXPathsOrTheXPathLibrary() throws Exception {
		// The field's description n is both the alias of the used XPath /d/n and the key of the
		// library entry below.
		sxw(templates.resolve("inv.sxw"), "<text:p>No. <text:text-input text:description='n'>n</text:text-input></text:p>");
		Files.writeString(templates.resolve("lib.xpl"), "<library><entry key='n'>/d/n</entry></library>");

		// Version 1.0 gives the used XPath's expression, while 1.1 keeps the library key in
		// braces.
		String xrt = compile("1.0");
		assertTrue(xrt, xrt.contains("xrt:select=\"/d/n\""));
		xrt = compile("1.1");
		assertTrue(xrt, xrt.contains("xrt:select=\"{n}\""));
	}

	@Test
	public void compilingWithoutTheXPathLibraryLeavesOneThatReadsBack() throws Exception {
		sxw(templates.resolve("inv.sxw"), "<text:p>No.</text:p>");
		compile("1.1");
		// Passes if compiling wrote a lib.xpl where none existed and that file parses without an
		// exception.
		new XMLXPathLibrary(Files.newInputStream(templates.resolve("lib.xpl")));
	}

	@Test
	public void aRemovedTemplateStaysRemovedWhenThePostponedEditorCloses() throws Exception {
		DataObject params = params("1.1");
		List<Object> changes = new ArrayList<>();
		// Records every onChange argument and always gives back the parameters as the object.
		XRTEditor editor = new XRTEditor(params.getChildren()[0], new Modifier() {
			public void onChange(Object object) { changes.add(object); }
			public void onSubmit() {}
			public Object getObject() { return params; }
		});
		// Postponed mode applies only around the click and close, and finally restores the default
		// for other tests.
		System.setProperty(AbstractObjectEditor.EDITING_MODE_PROPERTY, AbstractObjectEditor.POSTPONED);
		try {
			// No answers are passed, since removal raises no dialog.
			click(editor.getPanel(), "Remove template");
			editor.close();
		} finally {
			System.clearProperty(AbstractObjectEditor.EDITING_MODE_PROPERTY);
		}
		// One change, null, shows that the removal was reported once and closing did not write the
		// template back.
		assertEquals(Collections.singletonList(null), changes);
	}
}
