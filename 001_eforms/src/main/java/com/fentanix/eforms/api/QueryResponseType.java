/*
 * Typesafe enumeration of four query response kinds: Data, Plain, Html and JavaScript.
 * QueryResponse.getType returns one of them. The private constructor limits instances to these
 * constants. valueOf by name or by integer resolves them through EnumManager, keyed on this
 * class's Class object, which is loaded once by reflection.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class QueryResponseType extends Enum
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  private QueryResponseType(String name)
  {
    // The constructor is private, so the four constants are the only instances.
    super(name);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Typesafe Enum Members
  ////////////////////////////////////////////////////////////////////////////

  public static final QueryResponseType Data       = new QueryResponseType("Data");
  /**
   * The Data constant above shares its name with the API Data class that QueryResponse uses for
   * records.
   */
  public static final QueryResponseType Plain      = new QueryResponseType("Plain");
  public static final QueryResponseType Html       = new QueryResponseType("Html");
  public static final QueryResponseType JavaScript = new QueryResponseType("JavaScript");


  ////////////////////////////////////////////////////////////////////////////
  // EnumType Implementation
  ////////////////////////////////////////////////////////////////////////////

  public static QueryResponseType valueOf(String name)
    {return ((QueryResponseType)EnumManager.valueOf(queryResponseTypeClass == null ? queryResponseTypeClass = loadClass("com.fentanix.eforms.api.QueryResponseType") : queryResponseTypeClass, name));}

  /**
   * Integer lookup is package-private. Either valueOf loads the Class object on first use and
   * caches it.
   */
  static QueryResponseType valueOf(int value)
    {return ((QueryResponseType)EnumManager.valueOf(queryResponseTypeClass == null ? queryResponseTypeClass = loadClass("com.fentanix.eforms.api.QueryResponseType") : queryResponseTypeClass, value));}

  static Class loadClass(String className)
  {
    // ClassNotFoundException becomes NoClassDefFoundError, so callers handle no checked exception.
    try {return Class.forName(className);}
    catch (ClassNotFoundException cnfe)
    {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

  /**
   * Null until the first valueOf call.
   */
  static Class queryResponseTypeClass;
}
