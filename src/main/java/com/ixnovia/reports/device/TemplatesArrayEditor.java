/*
 * Swing editor for an array of template names that offers one button. Pressing it asks for a name
 * and refuses it when a lookup by a location built from that name finds an object in the array.
 * Otherwise it creates two repository documents for the name, fills the .sxw one from a bundled
 * resource, and appends an annotated string element to the array. The modifier then gets the new
 * array through onChange followed by onSubmit, and the editor's object is replaced, so the next
 * addition and duplicate check build on it.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.RScriptException;
import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.marshalling.objects.impl.ArrayObjectImpl;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.marshalling.objects.impl.StringObjectImpl;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.util.Log;
import com.ixnovia.util.io.Streams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * An editor for an array of report template names.
 */
public class TemplatesArrayEditor extends AbstractObjectEditor
{
	private TemplatesArrayPanel panel = new TemplatesArrayPanel();
	
	public TemplatesArrayEditor( Object object, Modifier modifier ) throws ObjectEditorException
	{
		super( object, modifier );
		
		// The type check runs after super, and prepareObject's cast to ArrayObject depends on it.
		if( ! (object instanceof ArrayObject) )
		{
			throw new ObjectEditorException( "This editor accepts "+ArrayObject.class.getName()+" instances only." );
		}
	}
	
	public JPanel getPanel() throws ObjectEditorException
	{
		return panel;
	}
	
	public void close() throws ObjectEditorException
	{
		
	}
	
	public void requestSubmit() throws ObjectEditorException
	{
	}
	
	/**
	 * Builds a copy of the edited array with the given template name appended.
	 */
	private Object prepareObject( String templateName ) throws RScriptException
	{
		Object newElement = new StringObjectImpl( templateName );
		
		// The new element carries template metadata built from the same name.
		newElement = AnnotatedObjectFactory.annotate( newElement, 
		    new Xrt.TemplateParamMetadata( templateName ) );
		
		ArrayObjectImpl impl = new ArrayObjectImpl( (ArrayObject)object, newElement );
		
		// The array's own annotation is carried onto the new array so it keeps the input's
		// metadata; an unannotated input gives the bare array.
		if( object instanceof Annotated )
		{
			Object annot = ((Annotated)object).getAnnotation();
			return AnnotatedObjectFactory.annotate( impl, annot );
		}
		else
		{
			return impl;
		}
	}
	
	class TemplatesArrayPanel extends JPanel
	{
		public TemplatesArrayPanel()
		{
			setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
			
			JButton btnAddTemplate = new JButton( "Add template" );
			btnAddTemplate.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					onAddTemplate();
				}
			} );
			add( btnAddTemplate );
		}
		
		void onAddTemplate()
		{
			RepositoryHandler handler = null;
			try
			{
				String templateName = JOptionPane.showInputDialog( this, "Type a template name" );
				
				// dialog cancelled
				if( templateName == null )
				{
					return;
				}
				
				// The object must also be Visitable; otherwise the cast throws and the catch below
				// shows the error dialog.
				Object[] res = FindObjectVisitor.findByLocation( (Visitable)object, "http://www.ixnovia.com/reports/device/xrt/params/template/" + templateName );
				
				if ( res.length <= 0  )
				{
					// The resource name is the class name with a suffix, dots kept, so it is
					// looked up at the class path root, for example
					// com.ixnovia.reports.device.XRTEditor.template.sxw.
					String path = XRTEditor.class.getName() + ".template.sxw";

					InputStream is = XRTEditor.class.getClassLoader().getResourceAsStream( path );
					
					handler = RepositoryController.getCurrentSession();
					// Both documents share the typed name; only the .sxw one receives content, and
					// the .xrt one stays empty here.
					RepositoryDocument templDoc = handler.createDocument( "/defs/reports/templates/" + templateName+ ".sxw" );
					
					handler.createDocument( "/defs/reports/templates/" + templateName + ".xrt" );
					
					
					// Copying before doChange means a failed copy leaves the array and the
					// modifier untouched.
					Streams.copy( is, templDoc.getOutputStream() );
					
					// doChange handles an ObjectEditorException itself, so doSubmit still runs
					// after one; an RScriptException skips submit and refresh.
					doChange( templateName );
					
					doSubmit();
					
					updateUI();
				}
				else
				{
					JOptionPane.showMessageDialog( this, "Template already exist." );
				}
			}
			catch( Exception e )
			{
				Log.err( e );
				JOptionPane.showMessageDialog( this, "Error, see log." );
			}
		}
		
		void doChange( String templateName ) throws RScriptException
		{
			try
			{
				Object changed = prepareObject( templateName );
				// If onChange throws, the assignment below is skipped and the editor keeps the
				// previous array.
				modifier.onChange( changed );
				// later additions and the duplicate check start from the array as it is now
				object = changed;
			}
			catch( ObjectEditorException e1 )
			{
				Log.err( e1 );
				JOptionPane.showMessageDialog( this, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE );
			}
		}

        void doSubmit()
        {
            try
            {
                // Submit errors are logged and shown, not rethrown, so onAddTemplate still
                // refreshes the panel.
                modifier.onSubmit();
            }
            catch( ObjectEditorException e1 )
            {
                Log.err( e1 );
                JOptionPane.showMessageDialog( this, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE );
            }
        }
	}
}
