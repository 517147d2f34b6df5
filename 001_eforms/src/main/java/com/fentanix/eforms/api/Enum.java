/*
 * Base for named constants: each registers itself with EnumManager on construction, and
 * readResolve replaces a deserialized copy with the registered instance of the same class and id.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class Enum implements Serializable
{
  public String toString()
  {
	return id;
  }

  public int toOrdinal()
  {
	return EnumManager.toOrdinal(this);
  }

  protected Object readResolve() throws ObjectStreamException
  {
	return EnumManager.valueOf(getClass(), toString());
  }

  protected Enum(String id)
  {
	this.id = id;
	EnumManager.register(this);
  }

  private String id;
}
