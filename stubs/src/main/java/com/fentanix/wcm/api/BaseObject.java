/*
 * Stand-in for the content repository's client API, which no package registry serves: what every
 * stored object has (id, class, property values and access grants).
 */
package com.fentanix.wcm.api;

import java.util.Hashtable;
import java.util.UUID;

public abstract class BaseObject
{
	/** The object types that getObject and searches take. */
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_DOCUMENT = 1;
	public static final int TYPE_CUSTOMOBJECT = 15;

	private final String id = newId();
	private final String className;
	Hashtable properties = new Hashtable();
	private Permissions permissions = new Permissions();

	BaseObject(String className)
	{
		this.className = className;
	}

	static String newId()
	{
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	abstract int getObjectType();

	String getClassName()
	{
		return this.className;
	}

	public String getId()
	{
		return this.id;
	}

	/** Returns the value (a String, Boolean or object) or null when the property is not set. */
	public Object getPropertyValue(String name)
	{
		return properties.get(name);
	}

	public String getPropertyStringValue(String name)
	{
		return (String) getPropertyValue(name);
	}

	/** Applies every value of the list; a null value clears its property. */
	public void setProperties(Properties values)
	{
		for (int i = 0; i < values.size(); i++)
		{
			Property property = values.get(i);
			if (property.getValue() == null)
			{
				properties.remove(property.getName());
			}
			else
			{
				properties.put(property.getName(), property.getValue());
			}
		}
	}

	public Permissions getPermissions()
	{
		return new Permissions(permissions);
	}

	public void setPermissions(Permissions permissions)
	{
		this.permissions = new Permissions(permissions);
	}
}
