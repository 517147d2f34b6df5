package com.fentanix.eforms.core.integration.interfaces;

import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * The user context provider interface.
 * </p>
 */
public interface UserContextProvider
{
   /**
    * Gets username.
    * 
    * @return username
    */
   public String getUsername();

   /**
    * Gets locale.
    * 
    * @return locale
    */
   public Locale getLocale();

   /**
    * Gets time zone.
    * 
    * @return time zone
    */
   public TimeZone getTimeZone();
}
