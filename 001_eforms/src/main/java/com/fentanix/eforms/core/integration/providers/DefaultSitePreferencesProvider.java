/*
 * Answers site preference queries by reading attributes from the configuration preferences file,
 * which the constructor fetches. Each numeric or boolean setting maps to one fixed path under the
 * caching, iSign or javascript sections and passes the caller's default through to the lookup. The
 * font and SQL lookups build paths that pick an element by its name or DSN attribute and then read
 * other attributes from that same element.
 */
package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.core.integration.ConfigurationFile;
import com.fentanix.eforms.core.integration.ConfigurationImpl;
import com.fentanix.eforms.core.integration.interfaces.SitePreferencesProvider;
import com.fentanix.eforms.core.queries.SqlConnectionSettings;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.utilities.StringUtils;

/**
 * <p>
 * The default site preferences provider.
 * </p>
 */
public class DefaultSitePreferencesProvider
   implements SitePreferencesProvider
{
   public DefaultSitePreferencesProvider()
   {
      // The file reference is fetched once per provider instance and shared by every getter.
      preferencesFile = ConfigurationImpl.getPreferencesFile();
   }

   public int getHeartbeatPeriod(
      final int defaultValue)
   {
      // Heartbeat and cache periods and intervals are read as integers, which the interface
      // documents as milliseconds.
      return preferencesFile.getInteger(
         "caching/@heartbeatPeriod",
         defaultValue);
   }

   public int getHeartbeatRestorationPeriod(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/@heartbeatRestorationPeriod",
         defaultValue);
   }

   public int getTemplateCachePurgePeriod(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/templateCache/@purgePeriod",
         defaultValue);
   }

   public int getTemplateCacheExpirationInterval(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/templateCache/@expirationInterval",
         defaultValue);
   }

   public int getTemplateCacheMaxSize(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/templateCache/@maxSize",
         defaultValue);
   }

   public int getDataCachePurgePeriod(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/dataCache/@purgePeriod",
         defaultValue);
   }

   public int getDataCacheExpirationInterval(
      final int defaultValue)
   {
      return preferencesFile.getInteger(
         "caching/dataCache/@expirationInterval",
         defaultValue);
   }

   public boolean isLoginToDeleteISign(
      final boolean defaultValue)
   {
      // Boolean settings use the same lookup pattern, handing defaultValue to getBoolean.
      return preferencesFile.getBoolean(
         "iSign/@loginToDelete",
         defaultValue);
   }

   public boolean isJavaScriptDebuggingEnabled(
      final boolean defaultValue)
   {
      return preferencesFile.getBoolean(
         "javascript/@debuggingEnabled",
         defaultValue);
   }

   public String[] getFont(
      final String fontName)
   {
      final String xPath = DotNetStringFormat.format("fonts/font[@name='{0}']/@systemName", fontName);
      // With a null default, an unconfigured font leaves systemNames null, so the method returns
      // null rather than an empty array.
      final String systemNames = preferencesFile.getString(xPath, null);
      String[] list = null;
      if (systemNames != null)
      {
         // The systemName attribute holds a comma-separated list: for example "Arial, Helvetica"
         // splits into "Arial" and " Helvetica", and the loop trims the second to "Helvetica".
         list = StringUtils.split(systemNames, ",");
         for (int i = 0; i < list.length; ++i)
         {
            list[i] = list[i].trim();
         }
      }

      return list;
   }

   public String getFontDirectory()
   {
      return preferencesFile.getString(
         "fonts/@path",
         null);
   }

   public SqlConnectionSettings getSqlConnectionSettings(
      final String settingsName)
   {
      SqlConnectionSettings settings = null;
      final String xPath = DotNetStringFormat.format("sql/connection[@dsn='{0}']/@dsn", settingsName);
      // Reading the dsn attribute of the matching connection serves as an existence check, and
      // when no connection has that DSN the method returns null.
      if (preferencesFile.getString(xPath, null) != null)
      {
         // Driver and url are read without a default, while user and password fall back to null
         // when absent.
         final String driver = preferencesFile.getString(DotNetStringFormat.format(
            "sql/connection[@dsn='{0}']/@driver",
            settingsName));
         final String url = preferencesFile.getString(DotNetStringFormat.format(
            "sql/connection[@dsn='{0}']/@url",
            settingsName));
         final String user = preferencesFile.getString(
            DotNetStringFormat.format("sql/connection[@dsn='{0}']/@user", settingsName),
            null);
         final String password = preferencesFile.getString(DotNetStringFormat.format(
            "sql/connection[@dsn='{0}']/@password",
            settingsName), null);
         settings = new SqlConnectionSettings(driver, url, user, password);
      }

      return settings;
   }

   private ConfigurationFile preferencesFile;
}
