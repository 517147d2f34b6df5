/*
 * Keeps choice lists in insertion order with lookup by name that ignores case: an ArrayList holds
 * the lists and a Hashtable maps each lowercased name to its index in that list. Adding a name
 * that is already present replaces the entry in its existing slot. get by name throws a
 * FormException where find returns null.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class TemplateChoiceListCollection
{	
	public Iterator iterator()
	{
		return list.iterator();
	}

	public void add( TemplateChoiceList value )
	{
		String key = value.getName().toLowerCase();
		
		// todo: need a better way of doing this test and hashtable put in one
		Integer ix = (Integer) hash.get( key );
		// Replacing in place keeps every index stored in the hash valid.
		if ( ix != null )
		{
			// existing field
			list.set( ix.intValue(), value );
		}
		else
		{
			// new field
			hash.put( key, new Integer( list.size() ) );
			// The index was stored before this add, so the first list maps to 0 and the second to
			// 1.
			list.add( value );
		}
	}

	public TemplateChoiceList get( int index )
    {
        return (TemplateChoiceList )list.get( index );
    }

	public TemplateChoiceList get( String name )
	{
		TemplateChoiceList obj = find( name );
		if ( obj == null )
		{
			throw new FormException( FormExceptionType.InvalidArgument
					, UserContext.getString( "ChoiceListCollection.get.choiceListMissing", 
							"A choiceList named \"{0}\" cannot be found in the collection.", name ) );
		}

		return obj;
	}

	/**
	 * A null or unknown name yields null rather than an exception.
	 */
	public TemplateChoiceList find( String name )
	{
		if ( name != null )
		{
			String key = name.toLowerCase();
			Integer ix = (Integer) hash.get( key );
			if ( ix != null )
				return (TemplateChoiceList) list.get( ix.intValue() );
		}
		return null;
	}

	public int count( )
	{
		return list.size();
	}

	/** the list of details of each choiceList */
	private ArrayList list = new ArrayList();

	/** the hashtable of the choiceList details */
	private Hashtable hash = new Hashtable();
}
