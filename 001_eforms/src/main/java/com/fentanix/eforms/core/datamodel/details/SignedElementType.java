package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.core.enums.EnumManager;

public class SignedElementType extends com.fentanix.eforms.api.Enum
{
  /**
   * The constructor is private, so only the constants declared below exist.
   */
  private SignedElementType(String name)
  {
    super(name);
  }

  /**
   * Returns the enumeration value with the specified name.
   *
   * @param name The name of the enumeration value to return.
   *
   * @return The enumeration value for the given name.
   */
  public static SignedElementType valueOf(String name)
  {
    // The class object is loaded on first use and cached in signedElementTypeClass, and both
    // valueOf overloads share it. The string must match this class's fully qualified name.
    return (SignedElementType)EnumManager.valueOf(signedElementTypeClass == null?
      signedElementTypeClass = loadClass("com.fentanix.eforms.core.datamodel.details.SignedElementType"):signedElementTypeClass, name);
  }

  /**
   * Returns the enumeration value with the specified value.
   *
   * @param value The integral value of the enumeration value to return.
   *
   * @return The enumeration value for the given value.
   */
  public static SignedElementType valueOf(int value)
  {
    return (SignedElementType)EnumManager.valueOf(signedElementTypeClass == null?
      signedElementTypeClass = loadClass("com.fentanix.eforms.core.datamodel.details.SignedElementType"):signedElementTypeClass, value);
  }

  // Enumeration Values
  public static final SignedElementType TemplateAuthorization = new SignedElementType("TemplateAuthorization");
  public static final SignedElementType Cell = new SignedElementType("Cell");
  public static final SignedElementType Attachments = new SignedElementType("Attachment");
  static Class signedElementTypeClass;

  /**
   * ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so callers of
   * valueOf need no catch.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
