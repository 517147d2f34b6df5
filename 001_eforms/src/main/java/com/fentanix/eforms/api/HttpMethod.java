/*
 * Typesafe enumeration of HTTP methods with two fixed instances, Get and Post, built on the shared
 * Enum base class. Lookups by name or by integer go through EnumManager, keyed by this class's
 * Class object, which is loaded reflectively on first use and then cached.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class HttpMethod extends Enum
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  private HttpMethod(String name)
  {
    // The constructor is private, so Get and Post are the only instances.
    super(name);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Typesafe Enum Members
  ////////////////////////////////////////////////////////////////////////////

  public static final HttpMethod Get  = new HttpMethod("Get");
  public static final HttpMethod Post = new HttpMethod("Post");


  ////////////////////////////////////////////////////////////////////////////
  // EnumType Implementation
  ////////////////////////////////////////////////////////////////////////////

  public static HttpMethod valueOf(String name)
    {return ((HttpMethod)EnumManager.valueOf(httpMethodClass == null ? httpMethodClass = loadClass("com.fentanix.eforms.api.HttpMethod") : httpMethodClass, name));}

  /**
   * Integer lookup is package-private. Like the name lookup, it loads the Class object on first
   * use and stores it in httpMethodClass.
   */
  static HttpMethod valueOf(int value)
    {return ((HttpMethod)EnumManager.valueOf(httpMethodClass == null ? httpMethodClass = loadClass("com.fentanix.eforms.api.HttpMethod") : httpMethodClass, value));}

  static Class loadClass(String className)
  {
    // A missing class becomes NoClassDefFoundError, an unchecked Error, so the valueOf methods
    // declare no checked exceptions.
    try {return Class.forName(className);}
    catch (ClassNotFoundException cnfe)
    {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

  /**
   * Null until the first valueOf call. Concurrent first calls at worst both call Class.forName and
   * store the same result.
   */
  static Class httpMethodClass;
}
