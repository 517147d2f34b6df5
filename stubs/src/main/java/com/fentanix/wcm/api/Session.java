/*
 * Stand-in for the content repository's client API, which no package registry serves. A session
 * here is the in-memory repository itself: it holds the object stores by name.
 */
package com.fentanix.wcm.api;

import java.util.Hashtable;

public class Session
{
	private Hashtable objectStores = new Hashtable();

	/** Adds an empty object store, holding only its root folder, and returns it. */
	public ObjectStore createObjectStore(String name)
	{
		ObjectStore store = new ObjectStore(name);
		objectStores.put(name, store);
		return store;
	}

	ObjectStore getObjectStore(String name)
	{
		ObjectStore store = (name != null) ? (ObjectStore) objectStores.get(name) : null;
		if (store == null)
		{
			throw new BadReferenceException("No object store named " + name);
		}
		return store;
	}
}
