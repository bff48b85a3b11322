/*
 * Swing viewer that lists an array's elements in a two-column table with a remove button beside
 * it. Removing takes the selected row, has a DOMObjectModifier scoped to that element change it to
 * null and submit, then passes the resulting array to the editor's own modifier through onChange
 * and onSubmit. Afterwards the editor's object is replaced and the table gets a fresh model over
 * the new array. The panel's doChange and doSubmit do nothing.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.RScriptException;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class UsedXPathsViewer extends AbstractObjectEditor
{
	private Panel panel;
	
	public UsedXPathsViewer( Object object, Modifier modifier ) throws ObjectEditorException
	{
		super( object, modifier );

		panel = new Panel();
		
		if( ! (object instanceof ArrayObject) )
		{
			throw new ObjectEditorException( "This editor accepts "+ArrayObject.class.getName()+" instances only." );
		}
	}

	public JPanel getPanel() throws ObjectEditorException
	{
		return panel;
	}

	public UsedXPathsTableModel getModel()
	{
		// This is the model built with the panel; a removal installs a new model on the table
		// without updating this field.
		return panel.model;
	}
	
	public void close() throws ObjectEditorException
	{
		
	}

	public void requestSubmit() throws ObjectEditorException
	{
	}

	class Panel extends JPanel
	{
		JTable xpathTable;
		JButton removeButton;
		
		UsedXPathsTableModel model;
		
		protected JPanel createTablePanel()
		{
			JPanel panel = new JPanel();
			panel.setLayout( new BorderLayout() );
			
			// The editor's object is read once here to build the first model.
			ArrayObject ao = (ArrayObject)object;
			
			model = new UsedXPathsTableModel( ao );
			
			xpathTable = new JTable( model );
			JScrollPane jsp = new JScrollPane( xpathTable );
			// The scroll pane's preferred size is 300 by 400 pixels.
			jsp.setPreferredSize( new Dimension( 300, 400 ) );
			
			panel.add( jsp, BorderLayout.CENTER );
			
			return panel;
		}
		
		public Panel()
		{
			setLayout( new GridBagLayout() );
			GridBagConstraints constraints = new GridBagConstraints();
			
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 0;
			constraints.weighty = 0;
			add( new JLabel( "Used XPath expressions:" ), constraints );
			
			// The table spans rows 1 and 2 and is the only cell with nonzero weights, so it takes
			// all extra space in both directions.
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 2;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.fill = GridBagConstraints.BOTH;
			add( createTablePanel(), constraints );

			// The constraints object is reused, so fill is reset to NONE to keep the button at its
			// natural size.
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.NONE;
			removeButton = new JButton( new RemoveXPathAction() );
			add( removeButton, constraints );
            
		}
		
		void doChange( String templateName ) throws RScriptException
		{
		}

        void doSubmit()
        {
        }
	}

	class RemoveXPathAction extends AbstractAction
	{
		public RemoveXPathAction()
		{
			// NAME becomes the button text and SHORT_DESCRIPTION its tooltip.
			putValue( NAME, "Remove XPath" );
			putValue( SHORT_DESCRIPTION, "Remove XPath" );
		}

        
		public void actionPerformed( ActionEvent e )
		{
			// A value of -1 means no selection; no sorter is set, so the view row equals the
			// element index.
			int selRow = panel.xpathTable.getSelectedRow();
			if( selRow >= 0 )
			{
			    try
                {
                    ArrayObject ao = (ArrayObject)object;
                    Object obj = ao.getElement( selRow );
                    // The inner modifier works on the selected element within this array; its
                    // result is what the editor's modifier receives below.
                    DOMObjectModifier modifier = new DOMObjectModifier( ao, obj );
                    modifier.onChange( null );  // simulate [remove]
                    modifier.onSubmit();
                    Object modified = modifier.getObject();
                    UsedXPathsViewer.this.modifier.onChange( modified );
                    UsedXPathsViewer.this.modifier.onSubmit();
                    // later removals start from the array as it is now
                    object = modified;
                    // A new model is built over the new array instead of updating the old model.
                    panel.xpathTable.setModel( new UsedXPathsTableModel( (ArrayObject) modified ) );
                }
                catch( RScriptException e1 )
                {
                    // Failures are logged and shown; the table and the array change only after
                    // every step succeeded.
                    Log.err( e1 );
                    JOptionPane.showMessageDialog( panel, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE );
                }
                catch( ObjectEditorException e1 )
                {
                    // Errors from either modifier get the same log and dialog handling.
                    Log.err( e1 );
                    JOptionPane.showMessageDialog( panel, "Error, see log.", e1.getMessage(), JOptionPane.ERROR_MESSAGE );
                }
			}
			else
			{
			    // An empty selection is only logged; no dialog is shown.
			    Log.err( "no xpath selected !@!" );
			}
		}
	}
}
