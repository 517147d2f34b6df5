/*
 * Stand-in for the content repository's client API, which no package registry serves: the static
 * entry points that give object stores, searches, property lists and permissions.
 */
package com.fentanix.wcm.api;

public class ObjectFactory
{
	public static ObjectStore getObjectStore(String name, Session session)
	{
		return session.getObjectStore(name);
	}

	public static Search getSearch(Session session)
	{
		return new Search(session);
	}

	public static Properties getProperties()
	{
		return new Properties();
	}

	public static Property getProperty(String name)
	{
		return new Property(name);
	}

	public static Permission getPermission(int accessMask, int accessType, String granteeName, int granteeType)
	{
		return new Permission(accessMask, accessType, granteeName, granteeType);
	}

	private ObjectFactory()
	{
	}
}
