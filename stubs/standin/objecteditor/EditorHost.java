package standin.objecteditor;

import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.DeviceRefSetter;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.apimodel.io.impl.SerializerImpl;
import com.ixnovia.reports.device.TemplatesArrayEditor;
import com.ixnovia.reports.device.UsedXPathsViewer;
import com.ixnovia.reports.device.XRTEditor;
import com.ixnovia.reports.device.Xrt;
import com.ixnovia.util.Log;
import com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stand-in for the object-editor host, not the real thing: a frame of tabs over the params of the
 * first Xrt device of a chain in a reports model file: XRTEditor on the template, UsedXPathsViewer
 * on the used-XPaths array and TemplatesArrayEditor on each other array param. The selected tab's
 * editor works through a DOMObjectModifier over the params; selecting another tab closes it and
 * opens that tab's editor on the params as it left them, so every editor sees the others' edits.
 * Closing the frame closes the open editor and writes the params as changed back into the model
 * file. Unless the system property com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher.class names
 * another, the XPath dialog is launched by {@link DTDFileLauncher}.
 * <p>
 * Usage: EditorHost model.xml [chain]
 */
public class EditorHost {

	/** The params as the last closed editor left them. */
	private static DataObject params;

	private static AbstractObjectEditor editor;

	private static DOMObjectModifier modifier;

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: java " + EditorHost.class.getName() + " model.xml [chain]");
			return;
		}
		if (System.getProperty(XPathPanelLauncher.LAUNCHER_CLASS) == null)
			System.setProperty(XPathPanelLauncher.LAUNCHER_CLASS, DTDFileLauncher.class.getName());
		final File file = new File(args[0]);
		Properties props = new Properties();
		props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, file.getPath());
		props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, ReportsModelFactoryImpl.FILE_RESOURCE);
		final ReportsModel model = new ReportsModelFactoryImpl().newReportsModel(props);
		final DeviceRef ref = xrtDevice(model, args.length > 1 ? args[1] : null);
		params = ref.getParams().getData();
		if (param(0) == null)
			throw new IllegalArgumentException("The Xrt device has no template param");

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("XRT template " + param(0));
				final JTabbedPane tabs = new JTabbedPane();
				tabs.addTab("XRT template", new JPanel(new BorderLayout()));
				tabs.addTab("Used XPaths", new JPanel(new BorderLayout()));
				while (param(tabs.getTabCount()) != null)
					tabs.addTab("Templates " + (tabs.getTabCount() - 1), new JPanel(new BorderLayout()));
				tabs.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						open(tabs);
					}
				});
				open(tabs);
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						try {
							closeEditor();
							DeviceRefSetter setter = (DeviceRefSetter) ref.getSetter();
							setter.setParams(model.newParams(params));
							setter.release();
							try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
								SerializerImpl serializer = new SerializerImpl();
								serializer.setReportsModel(model);
								serializer.serialize(writer);
							}
							System.exit(0);
						} catch (Exception ex) {
							Log.err(ex);
							System.exit(1);
						}
					}
				});
				frame.getContentPane().add(tabs);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * The param a tab edits: 0 the template, 1 the used-XPaths array, from 2 on the other array
	 * params in their order; null where the params hold none.
	 */
	private static Object param(int tab) {
		Object[] usedXPaths = FindObjectVisitor.findByLocation(params, Xrt.USED_XPATHS_PARAM_URI);
		if (tab == 1)
			return usedXPaths.length == 0 ? null : usedXPaths[0];
		Object[] children = params.getChildren();
		for (int i = 0, n = 2; i < children.length; i++) {
			if (tab == 0 ? children[i] instanceof Annotated && ((Annotated) children[i]).getAnnotation() instanceof Xrt.TemplateParamMetadata
					: children[i] instanceof ArrayObject && (usedXPaths.length == 0 || children[i] != usedXPaths[0]) && n++ == tab)
				return children[i];
		}
		return null;
	}

	/** Closes the open editor, taking the params as it left them. */
	private static void closeEditor() throws ObjectEditorException {
		if (editor == null)
			return;
		editor.close();
		params = (DataObject) modifier.getObject();
		editor = null;
	}

	/** Closes the open editor and opens the selected tab's editor on the params as they are now. */
	private static void open(JTabbedPane tabs) {
		int tab = tabs.getSelectedIndex();
		JPanel panel = (JPanel) tabs.getComponentAt(tab);
		panel.removeAll();
		try {
			closeEditor();
			Object object = param(tab);
			if (object == null) {
				panel.add(new JLabel("The params hold no such object."));
			} else {
				modifier = new DOMObjectModifier(params, object);
				editor = tab == 0 ? new XRTEditor(object, modifier)
						: tab == 1 ? new UsedXPathsViewer(object, modifier) : new TemplatesArrayEditor(object, modifier);
				panel.add(editor.getPanel());
			}
		} catch (Exception ex) {
			Log.err(ex);
			panel.add(new JLabel("Error, see log."));
		}
		panel.revalidate();
		panel.repaint();
		Window window = SwingUtilities.getWindowAncestor(tabs);
		if (window != null)
			window.pack();
	}

	/**
	 * The first reference to an Xrt device in the named chain, or in the first chain.
	 */
	private static DeviceRef xrtDevice(ReportsModel model, String chainName) {
		Chain[] chains = model.getChains();
		for (int i = 0; i < chains.length; i++) {
			if (chainName != null && !chainName.equals(chains[i].getName()))
				continue;
			DeviceRef[] refs = chains[i].getDeviceReferences();
			for (int j = 0; j < refs.length; j++) {
				if (Xrt.class.getName().equals(refs[j].getReferencedDevice().getClassName()))
					return refs[j];
			}
			if (chainName == null)
				break;
		}
		throw new IllegalArgumentException("No Xrt device in chain " + (chainName == null ? "the first chain" : chainName));
	}
}
