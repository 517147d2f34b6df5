/*
 * Defines a fixed set of cell kinds as shared constants, each holding an id string and an ordinal
 * that is its position in creation order. Each constant is built through createInstance, which
 * records it in a static list and an id-to-ordinal table. The two parse methods turn an id or an
 * ordinal back into that same constant, so instances can be compared by identity.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;

public class CellType
{
	/**
	 * Prevent instances from being created.
	 */
	private CellType(String id, int ordinal)
	{
		this.id = id;
		this.ordinal = ordinal;
	}
	
	/**
	 * Ordinals follow creation order: Field gets 0, Column 1 and NonTemplate 2.
	 */
	private static CellType createInstance(String id)
	{
		int ordinal = list.size();
		CellType cell = new CellType(id, ordinal);
		hash.put(id, new Integer(ordinal));
		list.add(cell);
		return cell;
	}
	
	public static CellType parse(String id)
	{
		// Unlike the name collections, this lookup matches case, so "field" is rejected. A null id
		// also ends in the exception.
		if (id != null)
		{
			Integer ordinal = (Integer)hash.get(id);
			
			if (ordinal != null)
				return (CellType)list.get(ordinal.intValue());
		}
		
		String message = UserContext.getString("CellType.parse.invalidID", "\"{0}\" is not a valid CellType id.", id);
		throw new FormException(FormExceptionType.InvalidArgument, message);
	}
	
	public static CellType parse(int ordinal)
	{
		// The valid ordinals run from 0 to list.size() - 1, so -1 and 3 both throw.
		if ((ordinal < 0) || (ordinal >= list.size()))
		{
			String message = UserContext.getString("CellType.parse.invalidID", "{0} is not a valid CellType ordinal.", new Integer(ordinal));
			throw new FormException(FormExceptionType.InvalidArgument, message);
		}
		
		return (CellType)list.get(ordinal);
	}
	
	public String toString()
	{
		return this.id;
	}
	
	public int toInteger()
	{
		return this.ordinal;
	}
	
	private String id;
	private int ordinal;
	
	/**
	 * Static fields are set up in the order they are written, so these two must stay above the
	 * constants below. Otherwise createInstance would run while they are still null.
	 */
	private static ArrayList list = new ArrayList();
	private static Hashtable hash = new Hashtable();
	
	public static final CellType Field = createInstance("Field");
	public static final CellType Column = createInstance("Column");
	public static final CellType NonTemplate = createInstance("NonTemplate");
}
