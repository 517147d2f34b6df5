/*
 * API face of PlatformImpl. Static methods find a platform by ID, template MIME type or data MIME
 * type; list and test supported MIME types; and get or set the current platform. Instance methods
 * report one platform's MIME types, file extensions and feature flags. Every lookup goes through
 * getPlatformWrapper, which caches one Platform per platform ID in a static Hashtable, so repeated
 * lookups of the same platform return the same wrapper. A null PlatformImpl yields a null
 * Platform.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;

import java.util.Hashtable;

public class Platform
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  Platform(PlatformImpl platform)
  {
    this.platform = platform;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Package Methods
  ////////////////////////////////////////////////////////////////////////////

  PlatformImpl getPlatform()
  {
    return platform;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Static Methods
  ////////////////////////////////////////////////////////////////////////////

  public static Platform getCurrent()
  {
    // The current platform is wrapped through the same cache, so this returns the same object as
    // get with that platform's ID.
    return getPlatformWrapper(PlatformImpl.getCurrent());
  }


  public static void setCurrent(Platform current)
  {
    // A null argument throws NullPointerException here, before PlatformImpl is touched.
    PlatformImpl.setCurrent(current.getPlatform());
  }


  public static Platform get(String platformID)
  {
    // get and find call different PlatformImpl lookups; either result is wrapped, and a null
    // result stays null.
    return getPlatformWrapper(PlatformImpl.get(platformID));
  }


  public static Platform find(String platformID)
  {
    return getPlatformWrapper(PlatformImpl.find(platformID));
  }


  public static Platform getByTemplateMimeType(String templateMimeType)
  {
    return getPlatformWrapper(PlatformImpl.getByTemplateMimeType(templateMimeType));
  }


  public static Platform findByTemplateMimeType(String templateMimeType)
  {
    return getPlatformWrapper(PlatformImpl.findByTemplateMimeType(templateMimeType));
  }


  public static Platform getByDataMimeType(String dataMimeType)
  {
    return getPlatformWrapper(PlatformImpl.getByDataMimeType(dataMimeType));
  }


  public static Platform findByDataMimeType(String dataMimeType)
  {
    return getPlatformWrapper(PlatformImpl.findByDataMimeType(dataMimeType));
  }


  public static String[] getSupportedTemplateMimeTypes()
  {
    // The array comes straight from PlatformImpl.
    return PlatformImpl.getSupportedTemplateMimeTypes();
  }


  public static String[] getSupportedDataMimeTypes()
  {
    return PlatformImpl.getSupportedDataMimeTypes();
  }


  public static boolean isSupportedTemplateMimeType(String templateMimeType)
  {
    return PlatformImpl.isSupportedTemplateMimeType(templateMimeType);
  }


  public static boolean isSupportedDataMimeType(String dataMimeType)
  {
    return PlatformImpl.isSupportedDataMimeType(dataMimeType);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  public String getID()
  {
    return platform.getID();
  }


  public String getTemplateMimeType()
  {
    return platform.getTemplateMimeType();
  }


  public String getTemplateFilenameExtension()
  {
    return platform.getTemplateFilenameExtension();
  }


  public String getDataMimeType()
  {
    return platform.getDataMimeType();
  }


  public String getDataFilenameExtension()
  {
    return platform.getDataFilenameExtension();
  }


  public boolean isReadOnlySupported()
  {
    return platform.isReadOnlySupported();
  }


  public boolean isPageTabConfigurationSupported()
  {
    return platform.isPageTabConfigurationSupported();
  }


  public boolean isToolbarRelocationSupported()
  {
    return platform.isToolbarRelocationSupported();
  }


  public boolean isOfflineSupported()
  {
    return platform.isOfflineSupported();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Package Methods
  ////////////////////////////////////////////////////////////////////////////

  static Platform getPlatformWrapper(PlatformImpl platform)
  {
    // Stays null when platform is null, so lookups that find nothing return null to callers.
    Platform platformWrapper = null;

    if (platform != null)
    {
      // The cache is keyed by ID, not by the PlatformImpl object. If a second PlatformImpl with ID
      // "x" arrives after a first one, it gets the first wrapper, whose platform field still
      // points to the first object.
      platformWrapper = (Platform)platformHash.get(platform.getID());

      if (platformWrapper == null)
      {
        // On a cache miss, one wrapper is created and stored under the platform's ID for all later
        // lookups.
        platformWrapper = new Platform(platform);
        platformHash.put(platform.getID(), platformWrapper);
      }
    }

    return platformWrapper;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private Variables
  ////////////////////////////////////////////////////////////////////////////

  private PlatformImpl platform;
  /**
   * A static cache shared by all lookups; the code only adds entries and never removes them.
   */
  private static Hashtable platformHash = new Hashtable();
}
