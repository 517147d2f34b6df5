package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Cells are kept in insertion order in the list. The hash maps each lower-cased name to its list
 * index. Entries are never removed, so stored indices stay valid.
 */
public class TemplateCellCollection
{
	public void add( TemplateCell value )
	{
		// Names are matched without regard to case, and a null name throws.
		String key = value.getName().toLowerCase();

		// todo: need a better way of doing this test and hashtable put in one
		Integer ix = (Integer) hash.get( key );
		// A duplicate name replaces the old cell in its original slot, so count and order are
		// unchanged.
		if ( ix != null )
		{
			// existing field
			list.set( ix.intValue(), value );
		}
		else
		{
			// new field
			hash.put( key, new Integer( list.size() ) );
			list.add( value );
		}
	}

	public TemplateCell get( int index )
    {
        return (TemplateCell)list.get( index );
    }

	public TemplateCell get( String name )
	{
		TemplateCell obj = find( name );
		if ( obj == null )
		{
			// Unlike find, a missing or null name throws here.
			throw new FormException( FormExceptionType.InvalidArgument
					, UserContext.getString( "TemplateCellCollection.get.cellMissing"
                            , "A cell named \"{0}\" cannot be found in the collection.", name ) );
		}

		return obj;
	}

	public TemplateCell find( String name )
	{
		// A null name is treated as not found.
		if ( name != null )
		{
			String key = name.toLowerCase();
			Integer ix = (Integer) hash.get( key );
			if ( ix != null )
				return (TemplateCell) list.get( ix.intValue() );
		}
		return null;
	}

	public int count( )
	{
		return list.size();
	}

	/**
	* Get an iterator for all cells.
	*/
	public Iterator iterator()
	{
		return list.iterator();
	}

	/** the list of details of each cell */
	private ArrayList list = new ArrayList();

	/** the hashtable of the cell details */
	private Hashtable hash = new Hashtable();
}
