/*
 * Table model that shows each element of an array object as a row, with the element's metadata
 * name in the first column and its string value in the second.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.RScriptException;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.Metadata;

import javax.swing.table.AbstractTableModel;

public class UsedXPathsTableModel extends AbstractTableModel
{
	ArrayObject ao; 

	public void setArrayObject( ArrayObject ao )
	{
		this.ao = ao;
		// Replacing the array requires a full data-changed event so the table rereads every row.
		fireTableDataChanged();
	}
	
	public UsedXPathsTableModel( ArrayObject ao )
	{
		this.ao = ao;
	}
	
	public String getColumnName( int column )
	{
		return column == 0 ?
		    "XPath alias" : "Expression";
	}
	
	public int getRowCount()
	{
		// Row count is read from the array on each call, never cached.
		return ao.getElements().length;
	}

	public int getColumnCount()
	{
		return 2;
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		try
		{
			// Each element must be a StringObject that is also Annotated with a Metadata
			// annotation, or the casts throw.
			StringObject elem = (StringObject)ao.getElement( rowIndex );
			
			if( columnIndex == 0 )
			{
				return ((Metadata)((Annotated)elem).getAnnotation()).getName(); // the alias is the element's metadata name
			}
			else
			{
				return elem.toString();
			}
		}
		catch( RScriptException e )
		{
			// getValueAt cannot declare a checked exception, so the scripting error is wrapped
			// unchecked.
			throw new RuntimeException( e );
		}
	}
}
