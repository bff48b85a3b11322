/*
 * Runs the Xrt device over data blocks and checks what it produces. The model has one chain: the
 * host's data file device followed by Xrt. job parses that model, names the template, sets library
 * lib, the fragmented flag and a context with who=me, and puts these into the Xrt reference's
 * params. run drives Xrt directly from a Blocks input and collects each output without its XML
 * declaration. One test instead runs the whole chain through the report executor into the
 * repository. Unfragmented runs give one document per input block; fragmented runs merge the
 * blocks into one.
 */
package com.ixnovia.reports.device;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.DeviceRefSetter;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.job.ReportExecutor;
import com.ixnovia.reports.job.TaskCancelMonitor;
import com.ixnovia.reports.openoffice.Convertor;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.RepositoryDestination;
import com.ixnovia.reports.persistence.StoreManager;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.container.Container;

public class XrtTest {

	private static final String MODEL = "<reports><device name='data' class='standin.container.DataFileDevice'/>"
			+ "<device name='xrt' class='" + Xrt.class.getName() + "'/><chain name='c' storageFilter='plain'>"
			+ "<device ref='data'><object kind='data'/></device><device ref='xrt'><object kind='data'/></device>"
			+ "</chain></reports>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The input device: gives the data documents one per block. */
	public static class Blocks extends AbstractDevice {
		private final String[] data;
		/**
		 * Index of the next document to give; read advances it and gives null once all are used.
		 */
		private int next;

		public Blocks(String... data) {
			this.data = data;
		}

		public boolean acceptContentType(String contentType) {
			return false;
		}

		public String getContentType() {
			return "text/xml";
		}

		public Block read() {
			return next < data.length ? new Block(data[next++].getBytes(StandardCharsets.UTF_8)) : null;
		}
	}

	@Before
	public void repository() throws Exception {
		// Repository mounted on the temporary folder; clearRepository removes it after each test.
		System.setProperty(RepositoryController.ROOT_PROPERTY, tmp.getRoot().getPath());
		File templates = tmp.newFolder("defs", "reports", "templates");
		// In t.xrt, $who expands from the job context and {item} is a library key; the repeatable
		// i element joins its repeats with commas.
		Files.writeString(templates.toPath().resolve("t.xrt"), "<r xmlns:xrt='http://www.ixnovia.com/2002/xrt'>"
				+ "<w><xrt:expansion xrt:select='$who'/></w>"
				+ "<i xrt:repeatable='true' xrt:sep=','><xrt:expansion xrt:select='{item}'/></i></r>");
		Files.writeString(templates.toPath().resolve("lib.xpl"), "<library><entry key='item'>/d/i[ri(0)]/text()</entry></library>");
	}

	@After
	public void clearRepository() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	/** The job of a chain: the host's data device, then Xrt with the template. */
	private static JobSpecification job(String template, boolean fragmented, DestEnum dest, Map destParams) throws Exception {
		// Each call parses a fresh model, so params set on one job do not carry over to the next.
		ReportsModel model = new ReportsModelFactoryImpl().newReportsModel(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)));
		Xrt.TemplateParamMetadata tm = new Xrt.TemplateParamMetadata(template);
		tm.setXPathLibraryName("lib");
		tm.setFragmented(fragmented);
		DataObject params = Xrt.getDefaultParams();
		params.setObject(0, AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(template), tm));
		// Reference 1 of chain c is the xrt device; reference 0 is the data device.
		DeviceRef ref = model.getChains()[0].getDeviceReferences()[1];
		((DeviceRefSetter) ref.getSetter()).setParams(model.newParams(params));
		Map<String, String> context = new HashMap<>();
		// Gives $who in t.xrt the value me, as the expected outputs show.
		context.put("who", "me");
		return new JobSpecification("j", model.getChains()[0], dest, destParams, false, false, false, false, null,
				Locale.ENGLISH, null, new TaskCancelMonitor(), context);
	}

	private static List<String> run(String template, boolean fragmented, String... data) throws Exception {
		// Memory destination, so no destination parameters are needed.
		JobSpecification js = job(template, fragmented, DestEnum.MEMORY, new HashMap());
		Xrt xrt = new Xrt();
		// setup reads the template and params before the input device is attached.
		xrt.setup(js.getChain().getDeviceReferences()[1], js);
		xrt.setInputDevice(new Blocks(data));
		List<String> out = new ArrayList<>();
		for (Block block; (block = xrt.read()) != null;)
			out.add(new String(block.getData(), StandardCharsets.UTF_8).replaceFirst("<\\?xml.*?\\?>\\s*", ""));
		return out;
	}

	@Test
	public void runsTheConvertedTemplateAfterTheHostsDataDevice() throws Exception {
		Path templates = tmp.getRoot().toPath().resolve("defs/reports/templates");
		XRTEditorTest.sxw(templates.resolve("inv.sxw"), "<text:p>No. <text:text-input text:description='/d/n'>n</text:text-input></text:p>");
		// Converts the sxw to inv.xrt; here the field's description is the XPath /d/n itself
		// rather than an alias.
		new Convertor(templates.resolve("inv.sxw").toString()).convert(templates.resolve("inv.xrt").toFile(), false, null);
		Path data = tmp.newFile("data.xml").toPath();
		Files.writeString(data, "<d><n>42</n></d>");
		Map<String, String> params = new HashMap<>();
		// Plain storage for principal ann, so the document lands at /home/ann/reports/inv.fo.
		params.put(StoreManager.PARAM_STORAGE_FILTER, "plain");
		params.put(Destination.PRINCIPAL_NAME, "ann");
		params.put(RepositoryDestination.PARAM_NAME_DOCUMENT_NAME, "inv.fo");
		JobSpecification js = job("inv", false, DestEnum.REPOSITORY, params);
		// User data is the data file's path, which the chain's data device reads.
		js.setUserData(data.toString());

		// The container is deployed before the executor runs the job.
		Container.deploy();
		new ReportExecutor().execute(new Task() {}, null, js);
		Element fo = new SAXReader().read(RepositoryController.getDocument("/home/ann/reports/inv.fo").getInputStream()).getRootElement();
		assertEquals("root", fo.getName());
		// Whitespace is collapsed, so only the text No. 42 is compared, not the layout.
		assertEquals("No. 42", fo.getStringValue().replaceAll("\\s+", " ").trim());
	}

	@Test
	public void wholeBlocksOneByOneFragmentsTogether() throws Exception {
		String[] data = { "<d><i>a</i><i>b</i></d>", "<d><i>c</i></d>" };
		// Unfragmented: block 1 has items a and b, giving a,b, and block 2 gives c. Fragmented:
		// both blocks make one document, a,b,c.
		assertEquals(List.of("<r><w>me</w><i>a,b</i></r>", "<r><w>me</w><i>c</i></r>"), run("t", false, data));
		assertEquals(List.of("<r><w>me</w><i>a,b,c</i></r>"), run("t", true, data));
	}

	@Test
	public void missingTemplateIsRefused() {
		ReportException e = assertThrows(ReportException.class, () -> run("none", false, "<d/>"));
		// The path is built from the template name plus .xrt under /defs/reports/templates.
		assertEquals("Document /defs/reports/templates/none.xrt not found.", e.getMessage());
	}
}
