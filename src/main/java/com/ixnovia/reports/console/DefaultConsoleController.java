/*
 * Builds the console's menu model and carries out File/Open and File/Save. Each action, on
 * construction, parses its context path and registers itself in a tree of domain contexts under
 * topDomain, creating inner domains on demand and recording every path in builtContexts to catch
 * clashes. ConsoleFrame later walks that tree to build its menus. Open loads a reports model into
 * the shared model field, Save writes it back through SerializerImpl, and both report results in
 * the frame's console.
 */
package com.ixnovia.reports.console;

import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.apimodel.io.impl.SerializerImpl;
import com.ixnovia.util.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;

public class DefaultConsoleController implements ConsoleController {
	private DefaultActionDomainContext topDomain = new DefaultActionDomainContext();
	/**
	 * The reports model File/Open loaded, which File/Save writes.
	 */
	private ReportsModel model;
	
	/**
	 * Constructing the actions is what registers them; builtContexts, though declared further
	 * down, is a field initializer and so is already set when these constructors run.
	 */
	public DefaultConsoleController(){
		new FileOpen();
		new FileSave();
	}
	
	public ActionDomainContext getActionsContext() {
		return topDomain;
	}

	class DefaultActionContext implements ActionContext {
		final DefaultAction action;
		
		DefaultActionContext( DefaultAction action ){
			this.action = action;
		}
		public void accept(ActionContextVisitor vis, Object param) {
			vis.visit(this, param);
		}
		public Action getAction() {
			return this.action;
		}				
	}
	
	class DefaultActionDomainContext extends DefaultActionContext implements ActionDomainContext{
		final int mnemonic;
		final String label;
		/**
		 * LinkedHashSet keeps children in first-registration order and ignores re-adding the same
		 * domain, which happens when a second action shares its parent path.
		 */
		final Set children = new LinkedHashSet();
		
		DefaultActionDomainContext(){
			super(null);
			label = null;
			mnemonic = -1;
		}
		
		DefaultActionDomainContext( String label, int mnemonic ){
			super(null);
			this.label = label;
			this.mnemonic = mnemonic;
		}
		
		DefaultActionDomainContext( DefaultAction action ){
			super(action);
			this.mnemonic = -1;
			this.label = null;
		}
		
		void addContext( DefaultActionContext context ){
			this.children.add(context);
		}
		
		/**
		 * Overridden so that, with this typed as a domain context, the visitor's
		 * visit(ActionDomainContext) overload is chosen rather than visit(ActionContext).
		 */
		public void accept(ActionContextVisitor vis, Object param) {
			vis.visit(this, param);
		}

		public void acceptChildren(ActionContextVisitor vis, Object param) {
			Iterator iter = children.iterator();
			while ( iter.hasNext() ){
				DefaultActionContext ctx = (DefaultActionContext)iter.next();
				ctx.accept(vis, param);
			}
		}

		public String getLabel() {
			return label;
		}
		public int getMnemonic() {
			return mnemonic;
		}		
	}
	

	/**
	 * Keyed by the raw path with ampersands, such as &File/&Open; values are domain contexts for
	 * inner segments and leaf contexts for actions.
	 */
	Map builtContexts = new HashMap();
	
	abstract class DefaultAction extends AbstractAction implements ConsoleAction {		
		final String context;
		
		DefaultAction( String context ){
			this.context = context;
			init();
		}
		
		public String getContext() {
			return context;
		}
		
		// Registers this action in the menu tree, creating missing domain contexts along the path
		private void init() {
			
			// Leading and doubled slashes yield no empty tokens, so /&File/&Open gives &File then
			// &Open.
			StringTokenizer tk = new StringTokenizer(context, "/");
			String path = null;
			DefaultActionDomainContext parentDomain = topDomain;
			
			while( tk.hasMoreTokens() ){
				String label = tk.nextToken();
				
				int pos = label.indexOf('&');
				String l;
				int mnemonic; 
				// Only the first ampersand marks a mnemonic, whose value is the next character's
				// code: &File gives mnemonic 70 ('F') and label File, while a segment with no
				// ampersand keeps its text and mnemonic -1. An ampersand must be followed by a
				// character, or charAt throws.
				if( pos < 0 && pos < label.length() - 1 ){
					mnemonic = -1;
					l = label;
				} else {
					mnemonic = label.charAt( pos + 1 );
					l = label.substring(0, pos );
					if( pos + 1 < label.length() ){
						l += label.substring( pos + 1 );
					}					
				}
				
				path = path == null ? label : path + "/" + label;
				
				// Every segment but the last is a domain; reaching a path already held by an
				// action, or ending on a path already registered, throws IllegalStateException.
				if( tk.hasMoreTokens() ){					
					DefaultActionDomainContext domain;
					if( builtContexts.containsKey(path) ){
						Object it = builtContexts.get(path);
						if( it instanceof DefaultActionDomainContext ){
							domain = (DefaultActionDomainContext)builtContexts.get(path);
						} else {
							throw new IllegalStateException("Menu context mismatch. " + path + " context already points to menu item." );
						}						
					} else {
						domain = new DefaultActionDomainContext(l, mnemonic);
						builtContexts.put( path, domain );
					}
					parentDomain.addContext( domain );
					parentDomain = domain;
				} else {
					if( builtContexts.containsKey(path) ){
						throw new IllegalStateException("Menu context mismatch. " + path + " context is already occupied." );
					}
					putValue(NAME, l);
					putValue(MNEMONIC_KEY, new Integer(mnemonic));
					DefaultActionContext actx = new DefaultActionContext(this);
					builtContexts.put( path, actx );
					parentDomain.addContext( actx );
					break;
				}
			}
	    }
	}
	
	class FileOpen extends DefaultAction {		
		public FileOpen() {
			super("/&File/&Open");
		}

		public void actionPerformed(ActionEvent event) {
			ConsoleFrame frame = frameOf(event);
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser.getSelectedFile();
			try {
				Properties props = new Properties();
				props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, file.getPath());
				props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, ReportsModelFactoryImpl.FILE_RESOURCE);
				// model is replaced only when the factory returns; any failure keeps the previous
				// model and is reported in the console.
				model = new ReportsModelFactoryImpl().newReportsModel(props);
				show(frame, "Opened " + file);
			} catch (Exception e) {
				show(frame, "Cannot open " + file + ": " + e);
			}
		}		
	}
	
	class FileSave extends DefaultAction {		
		public FileSave() {
			super("/&File/&Save");
		}
		public void actionPerformed(ActionEvent event) {
			ConsoleFrame frame = frameOf(event);
			if (model == null) {
				show(frame, "No reports model is open");
				return;
			}
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser.getSelectedFile();
			// Output is encoded as UTF-8, and serializer and I/O errors, IllegalStateException
			// included, are reported rather than propagated.
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
				SerializerImpl serializer = new SerializerImpl();
				serializer.setReportsModel(model);
				serializer.serialize(writer);
				show(frame, "Saved " + file);
			} catch (Exception e) {
				show(frame, "Cannot save " + file + ": " + e);
			}
		}
	}

	/**
	 * The console frame whose menu fired the event, or null.
	 */
	private static ConsoleFrame frameOf(ActionEvent event) {
		// Climbs parents up to a ConsoleFrame, crossing each popup through its invoker: Open item,
		// popup menu, File menu, menu bar, then up the root pane to the frame. Returns null when
		// the source is not a component inside a ConsoleFrame.
		Object c = event.getSource();
		while (c instanceof Component && !(c instanceof ConsoleFrame))
			c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : ((Component) c).getParent();
		return c instanceof ConsoleFrame ? (ConsoleFrame) c : null;
	}

	/**
	 * Shows the message in the frame's console, or in the log without a frame.
	 */
	private static void show(ConsoleFrame frame, String message) {
		if (frame != null)
			frame.print(message);
		else
			Log.prn(message);
	}
}
