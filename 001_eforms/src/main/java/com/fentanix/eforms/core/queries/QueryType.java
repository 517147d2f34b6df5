package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * Identifies the type of query a data field uses to load data from a repository service.
 */
public class QueryType extends com.fentanix.eforms.api.Enum
{
  //********************************* Static methods **********************************

  /**
   * Converts the given string to a QueryType object.
   * @param text The string to convert.
   * @return A query type.
   */
  public static QueryType valueOf(String text)
  {
    // The Class is resolved once and cached in queryTypeClass, and both overloads share the cache.
    // The cache is unsynchronized, so racing first calls may each resolve it, with the same
    // result.
    return (QueryType)EnumManager.valueOf((queryTypeClass != null) ? queryTypeClass : (queryTypeClass = classForName("com.fentanix.eforms.core.queries.QueryType")), text);
  }

  /**
   * Converts the given type code to a QueryType object.
   * @param typeCode The type code to convert.
   * @return A query type.
   */
  public static QueryType valueOf(int typeCode)
  {
    return (QueryType)EnumManager.valueOf((queryTypeClass != null) ? queryTypeClass : (queryTypeClass = classForName("com.fentanix.eforms.core.queries.QueryType")), typeCode);
  }

  static Class queryTypeClass;

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked exception into an Error so valueOf needs no throws clause; only the
      // message is kept, not the cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  //******************************** Data creation ************************************

  /**
   * Constant indicating a query is to be used to obtain an auto-incremented value from a service.
   */
  public static final QueryType AutoIncrement = new QueryType("AutoIncrement");

  /**
   * Constant indicating a query is to be used to lookup a data value from a service.
   */
  public static final QueryType Lookup = new QueryType("Lookup");

  /**
   * Constant indicating a query is to be used to submit a form to a service.
   */
  public static final QueryType Submit = new QueryType("Submit");


  /**
   * The constructor is private, so AutoIncrement, Lookup and Submit are the only instances and the
   * == comparisons elsewhere hold.
   */
  private QueryType(String name)
  {
    super(name);
  }
}
