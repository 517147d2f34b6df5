/*
 * Stand-in for the content repository's client API, which no package registry serves: one named
 * property value, to be applied to an object through a Properties list. A null value clears the
 * property.
 */
package com.fentanix.wcm.api;

public class Property
{
	private final String name;
	private Object value;

	Property(String name)
	{
		this.name = name;
	}

	public void setValue(Document value)
	{
		this.value = value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setValue(boolean value)
	{
		this.value = Boolean.valueOf(value);
	}

	String getName()
	{
		return this.name;
	}

	Object getValue()
	{
		return this.value;
	}
}
