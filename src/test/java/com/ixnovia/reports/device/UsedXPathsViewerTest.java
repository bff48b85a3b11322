/*
 * Checks that the viewer of used XPaths removes the table row that is selected. The row must go
 * both from the table and from the array in the parameters the modifier holds. The array is built
 * from two expressions, each annotated with its alias, and placed at index 1 of the default Xrt
 * parameters. Removing row 0 twice must empty the array, because the second removal starts from
 * what the first one left.
 */
package com.ixnovia.reports.device;

import static org.junit.Assert.*;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class UsedXPathsViewerTest {

	/**
	 * Wraps an expression as a string object annotated with its alias, the name the table shows in
	 * column 0.
	 */
	private static StringObject xpath(String alias, String expression) {
		return (StringObject) AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(expression), new Xrt.UsedXPathMetadata(alias));
	}

	@Test
	public void removesTheSelectedXPath() throws Exception {
		DataObject params = Xrt.getDefaultParams();
		// The array takes the annotation of the default child at index 1, and the read-back below
		// finds it through that annotation by its URI.
		Object annotation = ((Annotated) params.getChildren()[1]).getAnnotation();
		ArrayObject used = (ArrayObject) AnnotatedObjectFactory.annotate(MarshallingUtils.newArrayObject(StringObject.class, 1,
				new StringObject[] { xpath("a", "/d/a"), xpath("b", "/d/b") }), annotation);
		params.setObject(1, used);
		DOMObjectModifier modifier = new DOMObjectModifier(params, used);
		UsedXPathsViewer viewer = new UsedXPathsViewer(used, modifier);
		UsedXPathsViewer.Panel panel = (UsedXPathsViewer.Panel) viewer.getPanel();

		// Selection and click run on the event thread; invokeAndWait returns only after the
		// click's handler has run, so the checks can follow at once.
		SwingUtilities.invokeAndWait(() -> {
			panel.xpathTable.setRowSelectionInterval(0, 0);
			panel.removeButton.doClick();
		});
		// Read back through the modifier's current object, not the local array.
		ArrayObject left = (ArrayObject) ((DataObject) modifier.getObject()).getObject(Xrt.USED_XPATHS_PARAM_URI);
		assertEquals(1, left.getElements().length);
		assertEquals("/d/b", left.getElement(0).toString());
		assertEquals("b", ((Xrt.UsedXPathMetadata) ((Annotated) left.getElement(0)).getAnnotation()).getName());
		// The table refreshes too: one row is left, showing alias b.
		assertEquals(1, panel.xpathTable.getRowCount());
		assertEquals("b", panel.xpathTable.getValueAt(0, 0));

		// a second removal starts from the array the first one left
		SwingUtilities.invokeAndWait(() -> {
			panel.xpathTable.setRowSelectionInterval(0, 0);
			panel.removeButton.doClick();
		});
		left = (ArrayObject) ((DataObject) modifier.getObject()).getObject(Xrt.USED_XPATHS_PARAM_URI);
		assertEquals(0, left.getElements().length);
	}
}
