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
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.repository.RepositoryController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XrtTest {

	private static final String MODEL = "<reports><device name='data' class='" + Blocks.class.getName() + "'/>"
			+ "<device name='xrt' class='" + Xrt.class.getName() + "'/><chain name='c' storageFilter='plain'>"
			+ "<device ref='data'><object kind='data'/></device><device ref='xrt'><object kind='data'/></device>"
			+ "</chain></reports>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The input device: gives the data documents one per block. */
	public static class Blocks extends AbstractDevice {
		private final String[] data;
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
		System.setProperty(RepositoryController.ROOT_PROPERTY, tmp.getRoot().getPath());
		File templates = tmp.newFolder("defs", "reports", "templates");
		Files.writeString(templates.toPath().resolve("t.xrt"), "<r xmlns:xrt='http://www.ixnovia.com/2002/xrt'>"
				+ "<w><xrt:expansion xrt:select='$who'/></w>"
				+ "<i xrt:repeatable='true' xrt:sep=','><xrt:expansion xrt:select='{item}'/></i></r>");
		Files.writeString(templates.toPath().resolve("lib.xpl"), "<library><entry key='item'>/d/i[ri(0)]/text()</entry></library>");
	}

	@After
	public void clearRepository() {
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	private static List<String> run(String template, boolean fragmented, String... data) throws Exception {
		ReportsModel model = new ReportsModelFactoryImpl().newReportsModel(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)));
		Xrt.TemplateParamMetadata tm = new Xrt.TemplateParamMetadata(template);
		tm.setXPathLibraryName("lib");
		tm.setFragmented(fragmented);
		DataObject params = Xrt.getDefaultParams();
		params.setObject(0, AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(template), tm));
		DeviceRef ref = model.getChains()[0].getDeviceReferences()[1];
		((DeviceRefSetter) ref.getSetter()).setParams(model.newParams(params));
		Map<String, String> context = new HashMap<>();
		context.put("who", "me");
		JobSpecification js = new JobSpecification("j", model.getChains()[0], DestEnum.MEMORY, new HashMap(), false, false,
				false, false, null, Locale.ENGLISH, null, new ExplicitCancelMonitor(), context);

		Xrt xrt = new Xrt();
		xrt.setup(ref, js);
		xrt.setInputDevice(new Blocks(data));
		List<String> out = new ArrayList<>();
		for (Block block; (block = xrt.read()) != null;)
			out.add(new String(block.getData(), StandardCharsets.UTF_8).replaceFirst("<\\?xml.*?\\?>\\s*", ""));
		return out;
	}

	@Test
	public void wholeBlocksOneByOneFragmentsTogether() throws Exception {
		String[] data = { "<d><i>a</i><i>b</i></d>", "<d><i>c</i></d>" };
		assertEquals(List.of("<r><w>me</w><i>a,b</i></r>", "<r><w>me</w><i>c</i></r>"), run("t", false, data));
		assertEquals(List.of("<r><w>me</w><i>a,b,c</i></r>"), run("t", true, data));
	}

	@Test
	public void missingTemplateIsRefused() {
		ReportException e = assertThrows(ReportException.class, () -> run("none", false, "<d/>"));
		assertEquals("Document /defs/reports/templates/none.xrt not found.", e.getMessage());
	}
}
