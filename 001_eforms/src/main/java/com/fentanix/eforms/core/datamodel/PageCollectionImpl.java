/*
 * Holds the pages of one form in the order they are added, with a name lookup that ignores case. A
 * Hashtable maps each lower-cased page name to that page's position in the ArrayList. add, find
 * and get(String) go through the hash, while get(int), count and iterator read the list directly.
 * Adding a page whose name matches an existing one, ignoring case, replaces that page in place
 * instead of growing the list.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class PageCollectionImpl implements IPageCollectionImpl
{
	public PageCollectionImpl(IFormImpl form)
	{
		this.form = form;
	}
	
	// ********************************************************************
	// IPageCollection
	// ********************************************************************

	public IFormImpl getForm()
	{
		return form;
	}

	/**
	 * Rejects any page whose form is not this collection's form; the check compares references,
	 * not equality.
	 */
	public void add(IPageImpl page)
	{
		// Make sure the page belongs to the form.
		if (page.getForm() != form)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("PageCollectionImpl.add.invalidForm", "You cannot add this page to this collection because it belongs to another form."));
		}

		// Find the page in the collection.
		String key = page.getName().toLowerCase();
		Integer index = (Integer)hash.get(key);

		// Replace the existing value if the page is found; add a new
		// index to the collection otherwise.
		if (index != null)
		{
			// The replacement keeps the old position, so the stored index stays valid and the page
			// order does not change.
			list.set(index, page);
		}
		else
		{
			// The index is taken before the add, so it equals the new page's position; with two
			// pages, the third gets index 2.
			hash.put(key, new Integer(list.size()));
			list.add(page);
		}
	}

	public IPageImpl get(int index)
	{
		return (IPageImpl)list.get(index);
	}

	public IPageImpl get(String pageName)
	{
		IPageImpl result = find(pageName);
		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("PageCollectionImpl.get.pageNotFound", "A page named \"{0}\" cannot be found in this collection.", pageName));
		}
		return result;
	}

	public IPageImpl find(String pageName)
	{
		// A null name returns null instead of throwing; get(String) turns that null into an
		// exception.
		if (pageName != null)
		{
			String key = pageName.toLowerCase();
			Integer index = (Integer)hash.get(key);
			if (index != null)
			{
				return (IPageImpl)list.get(index);
			}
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

	// ********************************************************************
	// Instance fields
	// ********************************************************************

	private IFormImpl form;
	/**
	 * Keys are lower-cased page names, and each value is an index into list.
	 */
	private Hashtable hash = new Hashtable();
	private ArrayList list = new ArrayList();
}
