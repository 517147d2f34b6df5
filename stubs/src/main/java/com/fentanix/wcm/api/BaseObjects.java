/*
 * Stand-in for the content repository's client API, which no package registry serves: an ordered
 * list of repository objects, such as a search result.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class BaseObjects
{
	private ArrayList objects;

	BaseObjects(ArrayList objects)
	{
		this.objects = objects;
	}

	public int size()
	{
		return objects.size();
	}

	public BaseObject get(int index)
	{
		return (BaseObject) objects.get(index);
	}
}
