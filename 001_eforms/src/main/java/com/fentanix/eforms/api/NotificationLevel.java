/*
 * Typesafe enumeration of three notification severities: Notice, Warning and Error.
 * HtmlFormRenderer uses it in setNotification and getNotificationLevel. Instances come only from
 * the private constructor. valueOf by name or by integer resolves them through EnumManager, keyed
 * on this class's Class object.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

public class NotificationLevel extends Enum
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  private NotificationLevel(String name)
  {
    // The constructor is private, so the three constants below are the only instances.
    super(name);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Typesafe Enum Members
  ////////////////////////////////////////////////////////////////////////////

  public static final NotificationLevel Notice  = new NotificationLevel("Notice");
  public static final NotificationLevel Warning = new NotificationLevel("Warning");
  /**
   * Error here is a field of this class, not the java.lang.Error type.
   */
  public static final NotificationLevel Error   = new NotificationLevel("Error");


  ////////////////////////////////////////////////////////////////////////////
  // EnumType Implementation
  ////////////////////////////////////////////////////////////////////////////

  public static NotificationLevel valueOf(String name)
    {return ((NotificationLevel)EnumManager.valueOf(notificationLevelClass == null ? notificationLevelClass = loadClass("com.fentanix.eforms.api.NotificationLevel") : notificationLevelClass, name));}

  /**
   * Integer lookup is package-private. Either valueOf loads the Class object on first use and
   * caches it in notificationLevelClass.
   */
  static NotificationLevel valueOf(int value)
    {return ((NotificationLevel)EnumManager.valueOf(notificationLevelClass == null ? notificationLevelClass = loadClass("com.fentanix.eforms.api.NotificationLevel") : notificationLevelClass, value));}

  static Class loadClass(String className)
  {
    // ClassNotFoundException is turned into NoClassDefFoundError, so the valueOf methods declare
    // no checked exceptions.
    try {return Class.forName(className);}
    catch (ClassNotFoundException cnfe)
    {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

  /**
   * Null until the first valueOf call, then reused.
   */
  static Class notificationLevelClass;
}
