/*
 * Drives the XPath construction panel over a small orders DTD. select opens tree nodes by their
 * labels, and the panel then builds its XPath and alias fields. One test also inserts the result
 * into a document open in a headless office process. That process is started once for the class
 * and reached over a UNO socket, and its whole process tree is stopped at the end. Each test is
 * limited to 120 seconds.
 */
package com.ixnovia.xrt.ui.xpathpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.container.XEnumeration;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.wutka.dtd.DTDParser;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jaxen.XPath;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The XPath dialog against a LibreOffice the test starts on port 2002, where the panel connects.
 */
public class XPathPanelTest {
	private static final String DTD = "<!ELEMENT orders (order*)>\n<!ELEMENT order (item+)>\n"
			+ "<!ATTLIST order id CDATA #REQUIRED>\n<!ELEMENT item (#PCDATA)>\n";
	private static Path dir;
	private static Process office;
	/**
	 * Set once the office accepts the connection, and used by document to find open files.
	 */
	private static XComponentContext context;

	@Rule
	public Timeout timeout = Timeout.seconds(120);

	@BeforeClass
	public static void startOffice() throws Exception {
		dir = Files.createTempDirectory("xpathpanel");
		// A separate profile under the temporary directory keeps the run apart from a user's own
		// settings; all output goes to office.log.
		office = new ProcessBuilder("soffice", "-env:UserInstallation=" + dir.resolve("profile").toUri(), "--headless",
				"--norestore", "--accept=socket,host=localhost,port=2002;urp;").redirectErrorStream(true)
				.redirectOutput(dir.resolve("office.log").toFile()).start();
		XUnoUrlResolver resolver = UnoUrlResolver.create(Bootstrap.createInitialComponentContext(null));
		// Retries every 500 ms until context is set; once i reaches 120, the 121st refusal is
		// rethrown, after about one minute.
		for (int i = 0; context == null; i++) {
			try {
				context = UnoRuntime.queryInterface(XComponentContext.class,
						resolver.resolve("uno:socket,host=localhost,port=2002;urp;StarOffice.ComponentContext"));
			} catch (NoConnectException e) {
				if (i == 120) throw e;
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stopOffice() throws Exception {
		// Descendants are gathered before anything is destroyed; each is then awaited, so no
		// office process outlives the class.
		List<ProcessHandle> children = new ArrayList<>();
		office.descendants().forEach(children::add);
		children.forEach(ProcessHandle::destroy);
		office.destroy();
		office.waitFor();
		for (ProcessHandle child : children) child.onExit().get();
	}

	@Test
	public void insertsTheSelectedXPathAsAnInputField() throws Exception {
		// A flat text document written as plain XML; its URL is passed to the panel and later used
		// to find the document among the open ones.
		Path doc = dir.resolve("template.fodt");
		Files.writeString(doc, "<office:document xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
				+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\""
				+ " office:mimetype=\"application/vnd.oasis.opendocument.text\"><office:body><office:text>"
				+ "<text:p>Items</text:p></office:text></office:body></office:document>");
		String url = doc.toUri().toString();
		List<String> told = new ArrayList<>();
		// Records each constructed path, view and XPath, so the test can check that insertion
		// reports exactly one.
		XPathPanel panel = panel(url, new XPathConstructionListener() {
			public void xPathConstructed(XPathConstructionMediator selector, XPath xpath, String path, String xpathView) {
				told.add(path + " " + xpathView + " " + xpath);
			}

			public void xPathDiscarded(XPathConstructionMediator selector, XPath xpath, String path, String xpathView) {
			}
		});
		select(panel, "sequence", "order *");
		panel.onMakeRepetitive();
		// Making order repetitive relabels it R order *, so the next select must use the new
		// label; one repetitive level above item puts ri(0) on order.
		select(panel, "sequence", "R order *", "sequence", "item +");
		assertEquals("/orders/order[ri(0)]/item", panel.xpathField.getText());
		assertEquals("item", panel.aliasField.getText());
		// Notifies the listener and adds one input field to the open document, with the alias as
		// both hint and content.
		panel.onInsertIntoOpenOffice();
		assertEquals(List.of("/orders/order[ri(0)]/item item /orders/order[ri(0)]/item"), told);

		// Exactly one field must exist, and it must be an Input text field.
		XEnumeration fields = UnoRuntime.queryInterface(XTextFieldsSupplier.class, document(url)).getTextFields().createEnumeration();
		Object field = fields.nextElement();
		assertTrue(UnoRuntime.queryInterface(XServiceInfo.class, field).supportsService("com.sun.star.text.TextField.Input"));
		XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, field);
		assertEquals("item", properties.getPropertyValue("Hint"));
		assertEquals("item", properties.getPropertyValue("Content"));
		assertFalse(fields.hasMoreElements());
	}

	@Test
	public void buildsStepsPredicatesAndAliases() throws Exception {
		// An empty document URI and no listener are enough when nothing is inserted.
		XPathPanel panel = panel("", null);
		// nested repetitive levels are counted from the selection up
		select(panel, "sequence", "order *");
		panel.onMakeRepetitive();
		select(panel, "sequence", "R order *", "sequence", "item +");
		// With two levels, item gets ri(0) and order moves to ri(1).
		panel.onMakeRepetitive();
		assertEquals("/orders/order[ri(1)]/item[ri(0)]", panel.xpathField.getText());
		// structural nodes add no step; no name on the path leaves no alias
		select(panel, "sequence");
		assertEquals("/orders", panel.xpathField.getText());
		assertEquals("", panel.aliasField.getText());
		// @id under the repetitive order gives order[ri(0)]/@id, and the alias is order.
		select(panel, "sequence", "R order *", "@id");
		assertEquals("/orders/order[ri(0)]/@id", panel.xpathField.getText());
		assertEquals("order", panel.aliasField.getText());
		// an attribute cannot be made repetitive
		assertEquals("Only nodes having * or + cardinality can be repetitive.", messageShownBy(panel::onMakeRepetitive));
		// The refused action leaves the path as it was.
		assertEquals("/orders/order[ri(0)]/@id", panel.xpathField.getText());
	}

	private static XPathPanel panel(String docURI, XPathConstructionListener listener) throws Exception {
		// The panel is built from the parsed DTD with orders as its root element; the third
		// argument is passed as null.
		return new XPathPanel(docURI, new DTDParser(new StringReader(DTD)).parse(), null, "orders", listener);
	}

	/** Expands the tree down the nodes with the given labels and selects the last. */
	private static void select(XPathPanel panel, String... labels) {
		// A label that matches no child makes getChildAt throw ArrayIndexOutOfBoundsException,
		// which fails the test.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) panel.tree.getModel().getRoot();
		for (String label : labels) {
			panel.tree.expandPath(new TreePath(node.getPath()));
			DefaultMutableTreeNode parent = node;
			node = null;
			for (int i = 0; node == null; i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
				// Labels are compared after trim; the first child that matches is taken.
				if (child.getUserObject().toString().trim().equals(label)) node = child;
			}
		}
		panel.tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/** Runs the action while another thread reads and closes the message box it shows. */
	private static String messageShownBy(Runnable action) throws Exception {
		// Polls all windows every 50 ms for a showing dialog, disposes it on the event thread and
		// returns the message of its first content component, taken to be a JOptionPane.
		FutureTask<String> closer = new FutureTask<>(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						SwingUtilities.invokeLater(window::dispose);
						return String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
					}
				}
				Thread.sleep(50);
			}
		});
		new Thread(closer).start();
		// If the action blocks while its dialog is shown, it returns once the closer disposes the
		// dialog; get waits at most 10 seconds for the message.
		action.run();
		return closer.get(10, TimeUnit.SECONDS);
	}

	private static Object document(String url) throws Exception {
		// The Desktop service lists the open components; the one whose URL matches is returned,
		// and if none matches the test fails with AssertionError.
		Object desktop = context.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", context);
		XEnumeration components = UnoRuntime.queryInterface(XDesktop.class, desktop).getComponents().createEnumeration();
		while (components.hasMoreElements()) {
			XModel model = UnoRuntime.queryInterface(XModel.class, components.nextElement());
			if (url.equals(model.getURL())) return model;
		}
		throw new AssertionError("No document " + url);
	}
}
