/*
 * Stand-in for the content repository's client API, which no package registry serves: a list of
 * property values that is applied to an object in one call.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class Properties
{
	private ArrayList properties = new ArrayList();

	Properties()
	{
	}

	public void add(Property property)
	{
		properties.add(property);
	}

	int size()
	{
		return properties.size();
	}

	Property get(int index)
	{
		return (Property) properties.get(index);
	}
}
