/*
 * Holds a form's choice lists in insertion order and looks them up by name without regard to case.
 * It follows the same rules as the cell collection: a list from another form is refused. A name
 * that is already present, in any case, replaces the stored entry at its existing position. find
 * returns null for a missing or null name, while get(String) throws for either.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ChoiceListCollectionImpl implements IChoiceListCollectionImpl
{
	public ChoiceListCollectionImpl(IFormImpl form)
	{
		this.form = form;
	}
	
	public IFormImpl getForm()
	{
		return this.form;
	}
			
	public void add(IChoiceListImpl choiceList)
	{
		// Make sure this ChoiceListImpl belongs to the same form as this ChoiceListCollectionImpl.
		if (choiceList.getForm() != this.form)
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("ChoiceListCollectionImpl.add.invalidForm", "You cannot add this choice list to this collection because it belongs to another form."));
		
		// The lower-cased name is the key, so "Colours" and "COLOURS" refer to one entry.
		String key = choiceList.getName().toLowerCase();
		Integer index = (Integer)this.hash.get(key);
		
		// An existing entry is overwritten in place, so positions seen through get(int) and the
		// iterator stay stable.
		if (index != null)
			this.list.set(index.intValue(), choiceList);
		else
		{
			// The position the list is about to use, its current size, is recorded before the
			// append.
			this.hash.put(key, new Integer(this.list.size()));
			this.list.add(choiceList);
		}
	}

	public IChoiceListImpl get(int i)
	{
		return (IChoiceListImpl)this.list.get(i);
	}

	public IChoiceListImpl get(String name)
	{
		IChoiceListImpl choiceList = find(name);
		
		if (choiceList == null)
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("ChoiceListCollectionImpl.get.choiceListNotFound", "A choice list named \"{0}\" cannot be found in this collection.", name));

		return choiceList;
	}

	public IChoiceListImpl find(String name)
	{
		if (name != null)
		{
			String key = name.toLowerCase();
			Integer index = (Integer)this.hash.get(key);
			
			if (index != null)
				return (IChoiceListImpl)this.list.get(index.intValue());
		}
		
		return null;
	}

	public int count()
	{
		return this.list.size();
	}

	public Iterator iterator()
	{
		return this.list.iterator();
	}
	
	private IFormImpl form;
	/**
	 * Maps a lower-cased name to an Integer position in list.
	 */
	private Hashtable hash = new Hashtable();
	private ArrayList list = new ArrayList();
}
