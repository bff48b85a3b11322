/*
 * Tests the action tree of DefaultConsoleController and the menu bar that ConsoleFrame builds from
 * it. A path such as "/&File/&Open" names a domain and an item, and the letter after & becomes the
 * mnemonic. The default controller holds a File domain with Open and Save.
 */
package com.ixnovia.reports.console;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Test;

public class ConsoleFrameTest {

	@Test
	public void menuBarIsBuiltFromTheControllersActions() {
		// The frame is disposed in finally so that a failing assertion does not leave it open.
		ConsoleFrame frame = new ConsoleFrame(new DefaultConsoleController());
		try {
			JMenuBar bar = frame.getJMenuBar();
			assertEquals(1, bar.getMenuCount());
			JMenu file = bar.getMenu(0);
			assertEquals("File", file.getText());
			assertEquals('F', file.getMnemonic());
			assertEquals(2, file.getItemCount());
			assertEquals("Open", file.getItem(0).getText());
			assertEquals('O', file.getItem(0).getMnemonic());
			assertEquals("Save", file.getItem(1).getText());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void aLaterActionReusesItsDomain() {
		DefaultConsoleController ctrl = new DefaultConsoleController();
		// Creating a DefaultAction registers it under its path; Exit joins the existing File
		// domain instead of making a second one.
		ctrl.new DefaultAction("/&File/E&xit") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		final List labels = new ArrayList();
		// Records each domain's label and each action as domain/name in child order, so Exit comes
		// after Open and Save.
		ctrl.getActionsContext().acceptChildren(new ActionContextVisitor() {
			public void visit(ActionContext ctx, Object param) {
				labels.add(param + "/" + ctx.getAction().getValue(javax.swing.Action.NAME));
			}
			public void visit(ActionDomainContext ctx, Object param) {
				labels.add(ctx.getLabel());
				ctx.acceptChildren(this, ctx.getLabel());
			}
		}, null);
		assertEquals("[File, File/Open, File/Save, File/Exit]", labels.toString());
	}

	@Test
	public void aPathIsTakenOnce() {
		DefaultConsoleController ctrl = new DefaultConsoleController();
		try {
			// A path already held by an action is refused, and so is a path that uses an action
			// item as a domain.
			ctrl.new DefaultAction("/&File/&Open") {
				public void actionPerformed(ActionEvent e) {
				}
			};
			fail("a second action took /&File/&Open");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("already occupied"));
		}
		try {
			ctrl.new DefaultAction("/&File/&Open/&Recent") {
				public void actionPerformed(ActionEvent e) {
				}
			};
			fail("an action path was used as a domain");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("already points to menu item"));
		}
	}
}
