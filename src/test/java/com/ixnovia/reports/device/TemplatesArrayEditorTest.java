/*
 * Checks the editor that adds named templates to a one-dimensional string array. Each add asks for
 * a name and writes the bundled empty template as name.sxw, plus a name.xrt, into the repository's
 * templates folder. It then gives the modifier a new root in which the array has grown by one
 * annotated element. The repository root comes from a system property that is set in the test and
 * cleared after it. A second add must build on the array the first one left, and a name already
 * present must be refused without changing the modifier's object.
 */
package com.ixnovia.reports.device;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.repository.RepositoryController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplatesArrayEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearRepository() {
		// Cleared so later tests do not resolve the repository to this test's deleted folder.
		System.clearProperty(RepositoryController.ROOT_PROPERTY);
	}

	@Test
	public void addsATemplateOnceByName() throws Exception {
		System.setProperty(RepositoryController.ROOT_PROPERTY, tmp.getRoot().getPath());
		Path templates = tmp.newFolder("defs", "reports", "templates").toPath();
		// Starts with no elements in a single dimension.
		ArrayObject array = MarshallingUtils.newArrayObject(StringObject.class, 1, new StringObject[0]);
		// The modifier's root is a data object whose only child is the array being edited.
		DOMObjectModifier modifier = new DOMObjectModifier(MarshallingUtils.newDataObject(new Object[] { array }), array);

		JPanel panel = new TemplatesArrayEditor(array, modifier).getPanel();
		assertEquals(List.of("Type a template name"), XRTEditorTest.click(panel, "Add template", "inv"));
		assertArrayEquals(XRTEditor.class.getClassLoader().getResourceAsStream(XRTEditor.class.getName() + ".template.sxw").readAllBytes(),
				Files.readAllBytes(templates.resolve("inv.sxw")));
		assertTrue(Files.exists(templates.resolve("inv.xrt")));
		DataObject root = (DataObject) modifier.getObject();
		ArrayObject grown = (ArrayObject) root.getChildren()[0];
		assertEquals(1, grown.getElements().length);
		assertEquals("inv", grown.getElement(0).toString());
		// The metadata's location URI is the template-param prefix followed by the name, here the
		// prefix plus "inv".
		Xrt.TemplateParamMetadata tm = (Xrt.TemplateParamMetadata) ((Annotated) grown.getElement(0)).getAnnotation();
		assertEquals(Xrt.TEMPLATE_PARAM_URI + "inv", tm.getLocationUri());

		// the same editor goes on from the changed array
		XRTEditorTest.click(panel, "Add template", "inv2");
		root = (DataObject) modifier.getObject();
		grown = (ArrayObject) root.getChildren()[0];
		assertEquals(2, grown.getElements().length);
		assertEquals("inv2", grown.getElement(1).toString());
		// Two answers: "inv" goes to the name prompt, then null dismisses the warning about the
		// duplicate.
		assertEquals(List.of("Type a template name", "Template already exist."),
				XRTEditorTest.click(panel, "Add template", "inv", null));
		// The same instance shows that the refused add left the modifier's object untouched.
		assertSame(root, modifier.getObject());
	}
}
