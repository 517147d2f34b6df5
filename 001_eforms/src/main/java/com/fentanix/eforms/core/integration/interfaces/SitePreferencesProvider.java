package com.fentanix.eforms.core.integration.interfaces;

import com.fentanix.eforms.core.queries.SqlConnectionSettings;

/**
 * <p>
 * The site preferences provider interface.
 * </p>
 */
public interface SitePreferencesProvider
{
   /**
    * Gets the heartbeat period in milliseconds.
    * 
    * @param defaultValue
    *            the default value
    * @return the heartbeat period
    */
   int getHeartbeatPeriod(
      int defaultValue);

   /**
    * Gets the heartbeat restoration period in milliseconds (for lost connections).
    * 
    * @param defaultValue
    *            the default value
    * @return the heartbeat restoration period
    */
   int getHeartbeatRestorationPeriod(
      int defaultValue);

   /**
    * Gets the template cache cleanup period in milliseconds.
    * 
    * @param defaultValue
    *            the default value
    * @return the template cache cleanup period
    */
   int getTemplateCachePurgePeriod(
      int defaultValue);

   /**
    * Gets the template cache item expiration interval in milliseconds.
    * 
    * @param defaultValue
    *            the default value
    * @return the template cache item expiration interval
    */
   int getTemplateCacheExpirationInterval(
      int defaultValue);

   /**
    * Gets the template cache maximum size.
    * 
    * @param defaultValue
    *            the default value
    * @return the template cache maximum size
    */
   int getTemplateCacheMaxSize(
      int defaultValue);

   /**
    * Gets the data cache cleanup period in milliseconds.
    * 
    * @param defaultValue
    *            the default value
    * @return the data cache cleanup period
    */
   int getDataCachePurgePeriod(
      int defaultValue);

   /**
    * Gets the data cache item expiration interval in milliseconds.
    * 
    * @param defaultValue
    *            the default value
    * @return the data cache item expiration interval
    */
   int getDataCacheExpirationInterval(
      int defaultValue);

   /**
    * Gets the loginToDelete setting for iSign.
    * 
    * @param defaultValue
    *            the default value
    * @return the loginToDelete setting
    */
   boolean isLoginToDeleteISign(
      boolean defaultValue);

   /**
    * Gets the javaScriptDebugging mode setting.
    * 
    * @param defaultValue
    *            the default value
    * @return the javaScriptDebugging mode setting
    */
   boolean isJavaScriptDebuggingEnabled(
      boolean defaultValue);

   /**
    * Gets the systemNames for the given font name.
    * 
    * @param fontName
    *            the font name
    * @return the systemNames for the given font name
    */
   String[] getFont(
      String fontName);

   /**
    * Gets the font directory.
    * 
    * @return the font directory
    */
   String getFontDirectory();

   /**
    * Gets the SQL connection settings for the given DSN.
    * 
    * @param dsn
    *            the DSN
    * @return the SQL connection settings
    */
   SqlConnectionSettings getSqlConnectionSettings(
      String dsn);
}
