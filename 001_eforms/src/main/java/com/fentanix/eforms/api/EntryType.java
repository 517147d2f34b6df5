/*
 * Declares three entry-type constants, each registered with EnumManager when its constructor runs
 * through the Enum base. Name and ordinal lookups pass this class object to EnumManager; the class
 * object is loaded by name on the first lookup and kept in a static field.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class EntryType extends Enum
{
  public static final EntryType Optional = new EntryType("Optional");	
  public static final EntryType Recommended = new EntryType("Recommended");
  public static final EntryType Required = new EntryType("Required");
	
  /**
   * Returns the EntryType corresponding to the specified name.
   */
  public static EntryType valueOf(String name)
  {
	return (EntryType)EnumManager.valueOf((entryTypeClass==null?(entryTypeClass=loadClass("com.fentanix.eforms.api.EntryType")):entryTypeClass), name);
  }

  /////////////////////////////////////////////////////////////////////////////
  // Protected Members
  /////////////////////////////////////////////////////////////////////////////

  static EntryType valueOf(int n)
  {
	return (EntryType)EnumManager.valueOf((entryTypeClass==null?(entryTypeClass=loadClass("com.fentanix.eforms.api.EntryType")):entryTypeClass), n);
  }
  
  /**
   * Null until the first valueOf call fills it.
   */
  static Class entryTypeClass;
  
  /////////////////////////////////////////////////////////////////////////////
  // Private Members
  /////////////////////////////////////////////////////////////////////////////

  private EntryType(String name)
  {
    super(name);
  }

  static Class loadClass(String name)
  {
	try
	{
  	  return Class.forName(name);
    }
	catch(ClassNotFoundException e)
	{
	  // Converted to an unchecked error so neither valueOf method has to declare a checked
	  // exception.
	  throw new NoClassDefFoundError(e.getMessage());
	}
  }

}
