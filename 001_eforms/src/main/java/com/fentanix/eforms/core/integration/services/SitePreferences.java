package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.SitePreferencesProvider;
import com.fentanix.eforms.core.queries.SqlConnectionSettings;

//  ===========================================================================
//  SitePreferences.java
//
/**
 *  <code>SitePreferences</code> is a static access class to the site preferences
 *  for a forms server instance.
 */
//  ===========================================================================
public class SitePreferences
{
	//  ----------------------------------------------------------------------
	//  >>  Constructors
	//  ----------------------------------------------------------------------

	// Prevent construction
	private SitePreferences() { }

	//  ----------------------------------------------------------------------
	//  >>  Static operations
	//  ----------------------------------------------------------------------

	// The time lapse between server heartbeats, in milliseconds
	public static int getHeartbeatPeriod()
	{
		// The provider gives the period in seconds, return milliseconds
		return getProvider().getHeartbeatPeriod( 180 ) * 1000;
	}

	// The time lapse between server heartbeats during restoration, in milliseconds
	public static int getHeartbeatRestorationPeriod()
	{
		// The provider gives the period in seconds, return milliseconds
		return getProvider().getHeartbeatRestorationPeriod( 10 ) * 1000;
	}

	// Period between purges of the template cache, in milliseconds
	public static int getTemplateCachePurgePeriod()
	{
		// The provider gives the period in seconds, return milliseconds
		return getProvider().getTemplateCachePurgePeriod( 60 ) * 1000;
	}

	// Access period before a template in the cache is eligible for removal, in milliseconds
	public static int getTemplateCacheExpirationInterval()
	{
		// The provider gives the interval in minutes, return milliseconds
		return getProvider().getTemplateCacheExpirationInterval( 60 ) * 60000;
	}

	// Maximum memory occupied by the server template cache, in bytes
	public static int getTemplateCacheMaxSize()
	{
		// The provider gives the size in megabytes, return bytes
		return getProvider().getTemplateCacheMaxSize( 128 ) * 1024 * 1024;
	}

	// Period between purges of the data cache, in milliseconds
	public static int getDataCachePurgePeriod()
	{
		// The provider gives the period in seconds, return milliseconds
		return getProvider().getDataCachePurgePeriod( 60 ) * 1000;
	}

	// Access period before a data object in the cache is eligible for removal, in milliseconds
	public static int getDataCacheExpirationInterval()
	{
		// The provider gives the interval in minutes, return milliseconds
		return getProvider().getDataCacheExpirationInterval( 15 ) * 60000;
	}

	// Force login before deleting an electronic signature
	public static boolean isLoginToDeleteISign()
	{
		// The boolean passed in is handed to the provider with the request; this method does no
		// conversion.
		return getProvider().isLoginToDeleteISign( false );
	}

	// Enable server-side JavaScript debugging
	public static boolean isJavaScriptDebuggingEnabled()
	{
		return getProvider().isJavaScriptDebuggingEnabled( false );
	}

	// Font for the specified typeface name
	public static String[] getFont( String typefaceName )
	{
		// Returns the provider's array for the typeface as is.
		return getProvider().getFont( typefaceName );
	}

	// Directory where fonts are installed
	public static String getFontsDirectory()
	{
		return getProvider().getFontDirectory();
	}

	// SQL connection settings for the connection with the specified name
	public static SqlConnectionSettings getSqlConnectionSettings( String connectionName )
	{
		// Settings are looked up by connection name on each call; nothing is cached in this class.
		return getProvider().getSqlConnectionSettings( connectionName );
	}

	//  ----------------------------------------------------------------------
	//  >>  Internal Interface
	//  ----------------------------------------------------------------------

	// Retrieve the provider
	private static SitePreferencesProvider getProvider()
	{
		// The unlocked test lets calls after the first skip the lock. The time values above are
		// scaled after the provider returns, e.g. 180 seconds becomes 180000 ms and 128 megabytes
		// becomes 134217728 bytes.
		if (provider == null)
			synchronized (padlock)
			{
				// Tested again under the lock so that racing threads resolve the provider only
				// once.
				if (provider == null)
					provider = Integration.getSitePreferencesProvider();
			}
		return provider;
	}
	/**
	 * Set once by getProvider and never reset afterwards.
	 */
	private static volatile SitePreferencesProvider provider = null;

	// Global synchronization access object
	private static final Object padlock = new Object();
}
