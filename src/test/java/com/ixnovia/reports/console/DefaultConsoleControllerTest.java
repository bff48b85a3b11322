/*
 * Drives the console frame through its File menu as a user would, with Open first and then Save.
 * Each menu click raises a file chooser, which the test answers. The test then reads the console
 * text pane until an expected message shows. A bundled model is copied to a temporary folder,
 * opened, saved under a new name, and checked for its chain and template path. Then a model whose
 * chain refers to an undeclared device is opened, and its error must appear in the console. The
 * helpers poll with sleeps because the menu actions and their dialogs run on the event thread
 * while the test waits on its own thread.
 */
package com.ixnovia.reports.console;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DefaultConsoleControllerTest {

	/**
	 * Depth-first search that checks the component itself before its children and gives the first
	 * match of the type, or null when the tree has none.
	 */
	static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the menu item and answers the file chooser it opens with the file. */
	static void clickAndChoose(JMenuItem item, File file) throws Exception {
		// The click is queued with invokeLater rather than invokeAndWait, because the modal
		// chooser would block the call until it closes and the test thread must stay free to
		// answer it.
		SwingUtilities.invokeLater(item::doClick);
		// Polls 100 times at 100 ms, about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so a chooser whose dialog an earlier answer
				// closed is not picked up again.
				JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (chooser != null) {
					SwingUtilities.invokeAndWait(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
		}
		fail("no file chooser");
	}

	static String waitForConsole(ConsoleFrame frame, String text) throws Exception {
		JTextPane pane = find(frame, JTextPane.class);
		// Waits about ten seconds at most and still returns the text when the wanted part never
		// appears, so the caller's assertion reports the miss.
		for (int i = 0; i < 100 && !pane.getText().contains(text); i++)
			Thread.sleep(100);
		return pane.getText();
	}

	@Test
	public void opensAModelAndSavesItShowingFailuresInTheConsole() throws Exception {
		File dir = Files.createTempDirectory("console").toFile();
		File model = new File(dir, "model.xml"), saved = new File(dir, "saved.xml"), bad = new File(dir, "bad.xml");
		try (InputStream is = getClass().getResourceAsStream("/com/ixnovia/reports/apimodel/impl/model.xml")) {
			Files.copy(is, model.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The chain refers to device x, which no device element declares, so opening this file
		// must fail with the message checked below.
		Files.write(bad.toPath(), "<reports><chain><device ref='x'/></chain></reports>".getBytes("UTF-8"));

		ConsoleFrame frame = new ConsoleFrame(new DefaultConsoleController());
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		try {
			// Relies on menu order: Open is item 0 and Save is item 1 of the first menu.
			JMenuItem open = frame.getJMenuBar().getMenu(0).getItem(0);
			JMenuItem save = frame.getJMenuBar().getMenu(0).getItem(1);
			clickAndChoose(open, model);
			assertTrue(waitForConsole(frame, "Opened").contains("Opened " + model));
			clickAndChoose(save, saved);
			assertTrue(waitForConsole(frame, "Saved").contains("Saved " + saved));

			String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
			assertTrue(xml.contains("<chain name=\"invoice\" storageFilter=\"plain\">"));
			assertTrue(xml.contains("value=\"/defs/reports/templates/invoice.xsl\""));

			clickAndChoose(open, bad);
			assertTrue(waitForConsole(frame, "Cannot open").contains("missing installed device x"));
		} finally {
			// Disposed on the event thread in finally, so a failed assertion leaves no frame open.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
