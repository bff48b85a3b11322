package standin.objecteditor;

import com.ixnovia.xrt.ui.xpathpanel.NodeNameTransformer;
import com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher;
import com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncherException;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the object-editor host's XPath dialog launcher, not the real thing: the dialog's
 * tree comes from the DTD file named by the system property standin.objecteditor.dtd, starting at
 * the element named by standin.objecteditor.root (at every element of the DTD when unset). The
 * launcher is picked by the system property com.ixnovia.xrt.ui.xpathpanel.XPathPanelLauncher.class.
 */
public class DTDFileLauncher extends XPathPanelLauncher {

	public static final String DTD_PROPERTY = "standin.objecteditor.dtd";

	public static final String ROOT_PROPERTY = "standin.objecteditor.root";

	protected DTD getDTD() throws XPathPanelLauncherException {
		String file = System.getProperty(DTD_PROPERTY);
		if (file == null)
			throw new XPathPanelLauncherException("System property " + DTD_PROPERTY + " not set.");
		try (Reader reader = new FileReader(file)) {
			return new DTDParser(reader).parse();
		} catch (IOException e) {
			throw new XPathPanelLauncherException(e);
		}
	}

	protected NodeNameTransformer getNodeNameTransformer() {
		return null;
	}

	protected String getRootElement() {
		return System.getProperty(ROOT_PROPERTY);
	}
}
