/*
 * Keeps a form's cells in insertion order and finds them by name without regard to case. Adding a
 * cell first checks that it belongs to the same form, then either replaces the cell already stored
 * under that name or appends it. The name index and the list must stay in step: each index value
 * is a position in the list. get(String) is the throwing form of find, which returns null instead.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.ICellCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A collection of Cells, looked up by case-insensitive name.
 */
public class CellCollectionImpl implements ICellCollectionImpl
{
	public CellCollectionImpl(IFormImpl form)
	{
		this.form = form;
	}
	
	public IFormImpl getForm()
	{
		return this.form;
	}
			
	/**
	 * Re-adding a name in any case replaces the old cell at its position, so the count is
	 * unchanged. For example, adding "Total" and then "TOTAL" leaves one cell at index 0.
	 */
	public void add(ICellImpl cell)
	{
		// Make sure this ICell belongs to the same form as this ICellCollection.
		if (cell.getForm() != this.form)
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("CellCollectionImpl.add.invalidForm", "You cannot add this cell to this collection because it belongs to another form."));
		
		String key = cell.getName().toLowerCase();
		Integer index = (Integer)this.hash.get(key);
		
		if (index != null)
			this.list.set(index.intValue(), cell);
		else
		{
			// The list size before the append is the index the new cell will take, so a list of 3
			// cells records index 3.
			this.hash.put(key, new Integer(this.list.size()));
			this.list.add(cell);
		}
	}

	public ICellImpl get(int i)
	{
		return (ICellImpl)this.list.get(i);
	}

	public ICellImpl get(String name)
	{
		ICellImpl cell = find(name);
		
		if (cell == null)
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("CellCollectionImpl.get.cellNotFound", "A cell named \"{0}\" cannot be found in this collection.", name));

		return cell;
	}

	public ICellImpl find(String name)
	{
		// A null name is not looked up and simply gives null.
		if (name != null)
		{
			String key = name.toLowerCase();
			Integer index = (Integer)this.hash.get(key);
			
			if (index != null)
				return (ICellImpl)this.list.get(index.intValue());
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
