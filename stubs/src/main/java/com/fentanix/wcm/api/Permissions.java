/*
 * Stand-in for the content repository's client API, which no package registry serves: the access
 * grants of an object. Objects hand out copies; changes apply through setPermissions.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class Permissions
{
	private ArrayList permissions = new ArrayList();

	Permissions()
	{
	}

	Permissions(Permissions other)
	{
		permissions.addAll(other.permissions);
	}

	public void add(Permission permission)
	{
		permissions.add(permission);
	}

	public int size()
	{
		return permissions.size();
	}

	public Permission get(int index)
	{
		return (Permission) permissions.get(index);
	}
}
