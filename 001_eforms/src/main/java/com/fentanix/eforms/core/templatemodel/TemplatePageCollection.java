/*
 * Ordered collection of pages with case-insensitive lookup by name. The list keeps insertion
 * order, and the hash maps each lower-cased name to that page's index in the list.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class TemplatePageCollection
{
	/**
	 * Adding a name already present, in any letter case, replaces the earlier page in its slot
	 * instead of appending, so count and order stay the same. The page name must not be null.
	 */
	public void add( TemplatePage page )
	{
		String key = page.getName().toLowerCase();
		Integer index = (Integer) hash.get( key );

		if ( index != null )
			list.set( index.intValue(), page );
		else
		{
			hash.put( key, new Integer( list.size() ) );
			list.add( page );
		}
	}

	public TemplatePage get( int index )
	{
		return (TemplatePage) list.get( index );
	}

	public TemplatePage get( String name )
	{
		TemplatePage page = find( name );

		if ( page == null )
		{
			throw new FormException( FormExceptionType.InvalidArgument, UserContext.getString( "PageCollection.get.pageMissing", "A page named \"{0}\" cannot be found in the collection.", name ) );
		}

		return page;
	}

	/**
	 * A null or unknown name returns null; get turns that into a FormException with a localized
	 * message.
	 */
	public TemplatePage find( String name )
	{
		if ( name != null )
		{
			String key = name.toLowerCase();
			Integer index = (Integer) hash.get( key );
			if ( index != null )
				return (TemplatePage) list.get( index.intValue() );
		}
		return null;
	}

	public int count()
	{
		return list.size();
	}

	public Iterator iterator()
	{
		return list.iterator();
	}

	private ArrayList list = new ArrayList();
	private Hashtable hash = new Hashtable();
}
