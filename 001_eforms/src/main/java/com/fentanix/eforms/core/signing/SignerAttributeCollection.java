package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Defines a collection of signer attributes.
 */
public class SignerAttributeCollection
{
	/**
	 * Adds a signer attribute to the collection. An exception is thrown if the attribute already exists in the collection.
	 *
	 * @param attr The attribute to add.
	 */
	public void add(SignerAttribute attr)
	{
		// Verifies that the attribute doesn't already exist
		String name = attr.getName().toLowerCase();
		if ((Integer)hash.get(name) != null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("SignatureAttributeCollection.add.alreadyExists", "The signer attribute \"{0}\" already exists in the collection.", attr.getName()));
		}

		// Adds the attribute
		hash.put(name, new Integer(list.size()));
		list.add(attr);
	}

	/**
	 * Gets a reference to a signer attribute. An exception is thrown if the attribute cannot be found.
	 *
	 * @param name The name of the attribute to retrieve.
	 *
	 * @return The signer attribute.
	 */
	public SignerAttribute get(String name)
	{
		SignerAttribute result = find(name);
		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("SignatureAttributeCollection.add.notFound", "A signer attribute named \"{0}\" cannot be found in the collection.", name));
		}
		return result;
	}

	/**
	 * Looks up a signer attribute. Unlike get, find does not throw an exception if the attribute doesn't exist.
	 *
	 * @param name The name of the attribute to find.
	 *
	 * @return The signer attribute or null if it doesn't exist in the collection.
	 */
	public SignerAttribute find(String name)
	{
		// Gets the attribute's index
		if (name != null)
		{
			name = name.toLowerCase();
			Integer index = (Integer)hash.get(name);
			
			// Gets the attribute's value
			if (index != null)
			{
				return (SignerAttribute)list.get(index.intValue());
			}
		}
		
		return null;
	}

	/**
	 * Gets a reference to a signer attribute.
	 *
	 * @param index The index of the attribute to retrieve.
	 *
	 * @return The signer attribute.
	 */
	public SignerAttribute get(int index)
	{
		return (SignerAttribute)list.get(index);
	}

	/**
	 * Gets the number of signer attributes in the collection.
	 */
	public int count()
	{
		return list.size();
	}

	/**
	 * Gets an iterator of signer attribute types in the collection.
	 */
	public Iterator iterator()
	{
		return list.iterator();
	}

	private Hashtable   hash = new Hashtable();
	private ArrayList   list = new ArrayList();
}
