package standin.objecteditor;

import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.DeviceRefSetter;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.apimodel.io.impl.SerializerImpl;
import com.ixnovia.reports.device.XRTEditor;
import com.ixnovia.reports.device.Xrt;
import com.ixnovia.util.Log;
import com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the object-editor host, not the real thing: a frame that opens XRTEditor on the
 * template of the first Xrt device of a chain in a reports model file, through a DOMObjectModifier
 * over the device's params. Closing the frame closes the editor and writes the params as changed
 * back into the model file. Unless the system property
 * com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher.class names another, the XPath dialog is
 * launched by {@link DTDFileLauncher}.
 * <p>
 * Usage: EditorHost model.xml [chain]
 */
public class EditorHost {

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

		DataObject params = ref.getParams().getData();
		Object[] found = FindObjectVisitor.find((Visitable) params,
				new DefaultMetadata(null, null, null, null, null, null, Xrt.TEMPLATE_PARAM_URI, null, null, null));
		if (found.length == 0)
			throw new IllegalArgumentException("The Xrt device has no template param");
		final DOMObjectModifier modifier = new DOMObjectModifier(params, found[0]);
		final XRTEditor editor = new XRTEditor(found[0], modifier);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("XRT template " + found[0]);
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						try {
							editor.close();
							DeviceRefSetter setter = (DeviceRefSetter) ref.getSetter();
							setter.setParams(model.newParams((DataObject) modifier.getObject()));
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
				try {
					frame.getContentPane().add(editor.getPanel());
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
				frame.pack();
				frame.setVisible(true);
			}
		});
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
