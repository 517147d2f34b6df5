/*
 * Reads the username, locale and time zone from the current context's values under the keys
 * "username", "locale" and "timeZone".
 */
package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.core.integration.ContextImpl;
import com.fentanix.eforms.core.integration.interfaces.UserContextProvider;

import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * The default user context provider.
 * </p>
 */
public class DefaultUserContextProvider
   implements UserContextProvider
{
   public String getUsername()
   {
      // The casts throw ClassCastException if something stored a value of another type under these
      // keys.
      return (String) ContextImpl.getCurrent().get("username");
   }

   public Locale getLocale()
   {
      return (Locale) ContextImpl.getCurrent().get("locale");
   }

   public TimeZone getTimeZone()
   {
      return (TimeZone) ContextImpl.getCurrent().get("timeZone");
   }
}
