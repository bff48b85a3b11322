/*
 * Main window: a menu bar built from the controller's action context tree, above a console panel
 * whose input is read on a background thread. The constructor builds the menu, then the console,
 * then packs, so the console's preferred size decides the window size. Closing the window exits
 * the process.
 */
package com.ixnovia.reports.console;

import bsh.util.JConsole;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.io.IOException;
import java.io.Reader;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;

public class ConsoleFrame extends JFrame {

	private final ConsoleController controller;
	private final JConsole console = new JConsole(null, null);
	
	public ConsoleFrame( ConsoleController controller ) throws HeadlessException {
		super("Reports Console 1.0");
		this.controller = controller;
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		initMenu();
		initConsole();
		
		pack();
	}
	
	private void initMenu(){
		
		final JMenuBar menubar = new JMenuBar();
		ActionDomainContext ctxs = controller.getActionsContext();
		// The visitor's param is the parent JMenu, or null for the menu bar; each domain context
		// becomes a JMenu and recurses into its children with itself as parent, and each plain
		// context becomes a menu item.
		ctxs.acceptChildren( new ActionContextVisitor(){

			public void visit(ActionContext ctx, Object param) {
				if(param == null){
					menubar.add( new JMenuItem( ctx.getAction() ) );
				} else {
					((JMenu)param).add( ctx.getAction() );
				}
			}

			public void visit( ActionDomainContext ctx, Object param ) {
				JMenu menu;
				if( ctx.getAction() != null ){
					// A domain that carries its own action takes name and mnemonic from it;
					// otherwise the domain's label and mnemonic are used.
					menu = new JMenu( ctx.getAction() );
				} else {
					menu = new JMenu( ctx.getLabel() );
					menu.setMnemonic( ctx.getMnemonic() );
				} 
				
				if(param == null){
					menubar.add( menu );
				} else {
					((JMenu)param).add( menu );
				}
				ctx.acceptChildren(this, menu);
			}
			
		}, null);
		
		setJMenuBar( menubar );
	}
	
	private void initConsole(){
		console.setPreferredSize( new Dimension(640,480));
		JTextPane editor = 	(JTextPane)console.getViewport().getView();	
		editor.setBackground( Color.BLACK );
		editor.setForeground( Color.GREEN );
		editor.setCaretColor( Color.GREEN );
					
		String url = System.getProperty("user.dir") + java.io.File.separator + "english.gif";
		Icon icon = new ImageIcon( url );
		console.print(icon);
		console.print( "Ixnovia Reports Console v1.0\n", new Font("ARIAL", Font.BOLD, 18), Color.WHITE);
		console.print( "For help type ?\n" );
		console.print( "Ready\n" );
		console.print( ">" );
		Thread th = new Thread( new Runnable(){
				
				public void run(){
					try {
						// Each chunk read is acknowledged with OK and a new prompt in the console
						// and echoed to standard output; the thread ends when the input reaches
						// end of stream.
						for (String cmd; (cmd = readCommand()) != null;){
							console.getOut().print( "OK\n>");
							System.out.println(cmd);					
						}
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}				
				private String readCommand() throws IOException{
					Reader rd = console.getIn();
					char[] buf = new char[ 1024 ];
					// Reads at most 1024 characters per call, so a longer line arrives in pieces.
					// A read at end of stream returns -1, which ends the loop.
					int cnt = rd.read(buf, 0, buf.length);
					return cnt < 0 ? null : new String(buf, 0, cnt);
				}
				
			}
		);
		th.start();
		
		getContentPane().add( console );
	}

	/**
	 * Shows a message in the console, followed by a new prompt.
	 */
	public void print(String message) {
		// Appends the prompt so the console is ready for the next command.
		console.print(message + "\n>");
	}

	public static void main(String[] args) {
		ConsoleFrame cf = new ConsoleFrame( new DefaultConsoleController() );
		cf.show();
	}

}
