/*
 * Serves the current user's name, locale and time zone from a provider fetched lazily from
 * Integration, and resolves localized strings for that locale. The locale becomes a language
 * specifier such as "en-US", which keys a shared Hashtable of Localization objects built on first
 * request, so later lookups for the same specifier reuse one object. Each getString overload packs
 * its arguments into an Object array and ends in a Localization.getString call. Overloads without
 * a default string pass the resource key as the default.
 */
package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.UserContextProvider;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

//  ===========================================================================
//  UserContext.java
//
/**
 *  <code>UserContext</code> is a static access class to the user context
 *  as well as to the global localized resource strings.
 */
//  ===========================================================================
public class UserContext
{
	//  ----------------------------------------------------------------------
	//  >>  Constructors
	//  ----------------------------------------------------------------------

	// Prevent construction
	private UserContext() { }

	//  ----------------------------------------------------------------------
	//  >>  Static operations
	//  ----------------------------------------------------------------------

	// The user-id of the current context
	public static String getUsername()
	{
		return getProvider().getUsername();
	}

	// The default locale for the current context
	public static Locale getLocale()
	{
		return getProvider().getLocale();
	}

	// The default timezone for the current context
	public static TimeZone getTimeZone()
	{
		return getProvider().getTimeZone();
	}

	// The global localized string catalog resource language specifier based on the context's locale
	public static String getLanguage()
	{
		// The specifier is built from the provider's locale on every call, and a null locale would
		// throw NullPointerException here.
		Locale locale = getLocale();
		String language = locale.getLanguage();
		// The country is appended only when it is non-empty: Locale("en", "US") yields "en-US",
		// while Locale("fr") yields just "fr".
		if (locale.getCountry() != null && locale.getCountry().length() > 0)
			language = language + "-" + locale.getCountry();
		return language;
	}

	// The global localized string catalog resource for the language specified by getLanguage() above
	public static Localization getLocalization()
	{
		String language = getLanguage();
		// The cache key leaves out any locale variant, so two locales with the same language and
		// country share whichever Localization was built first, from that first locale.
		Localization localization = (Localization) localizations.get( language );
		if (localization == null)
		{
			localization = new Localization( getLocale() );
			localizations.put( language, localization );
		}
		return localization;
	}

	// Convenience method to retrieve a string from getLocalization() with default string support
	public static String getString( String resourceKey )
	{
		// The key itself doubles as the default string.
		return getString( resourceKey, resourceKey );
	}

	/**
	 * The overload is chosen by the static argument types. getString(key, "text") with a String
	 * argument binds to the (String, String) overload below, making "text" the default string
	 * rather than a format argument, so cast to Object to reach this one.
	 */
	public static String getString( String resourceKey, Object argument )
	{
		return getString( resourceKey, resourceKey, new Object[] { argument } );
	}

	public static String getString( String resourceKey, Object argument1, Object argument2 )
	{
		return getString( resourceKey, resourceKey, new Object[] { argument1, argument2 } );
	}

	public static String getString( String resourceKey, Object argument1, Object argument2, Object argument3 )
	{
		return getString( resourceKey, resourceKey, new Object[] { argument1, argument2, argument3 } );
	}

	public static String getString( String resourceKey, Object argument1, Object argument2, Object argument3, Object argument4 )
	{
		return getString( resourceKey, resourceKey, new Object[] { argument1, argument2, argument3, argument4 } );
	}

	public static String getString( String resourceKey, Object argument1, Object argument2, Object argument3, Object argument4, Object argument5 )
	{
		return getString( resourceKey, resourceKey, new Object[] { argument1, argument2, argument3, argument4, argument5 } );
	}

	public static String getString( String resourceKey, Object[] arguments )
	{
		return getString( resourceKey, resourceKey, arguments );
	}

	public static String getString( String resourceKey, String defaultString )
	{
		// The Localization for the current language is resolved on each call, so a change in the
		// provider's locale takes effect on the next lookup.
		return getLocalization().getString( resourceKey, defaultString );
	}

	/**
	 * In the same way, getString(key, "a", "b") with two Strings matches this overload rather than
	 * the two-argument one above, because (String, String, Object) is more specific than (String,
	 * Object, Object).
	 */
	public static String getString( String resourceKey, String defaultString, Object argument )
	{
		return getLocalization().getString( resourceKey, defaultString, new Object[] { argument } );
	}

	public static String getString( String resourceKey, String defaultString, Object argument1, Object argument2 )
	{
		return getLocalization().getString( resourceKey, defaultString, new Object[] { argument1, argument2 } );
	}

	public static String getString( String resourceKey, String defaultString, Object argument1, Object argument2, Object argument3 )
	{
		return getLocalization().getString( resourceKey, defaultString, new Object[] { argument1, argument2, argument3 } );
	}

	public static String getString( String resourceKey, String defaultString, Object argument1, Object argument2, Object argument3, Object argument4 )
	{
		return getLocalization().getString( resourceKey, defaultString, new Object[] { argument1, argument2, argument3, argument4 } );
	}

	public static String getString( String resourceKey, String defaultString, Object argument1, Object argument2, Object argument3, Object argument4, Object argument5 )
	{
		return getLocalization().getString( resourceKey, defaultString, new Object[] { argument1, argument2, argument3, argument4, argument5 } );
	}

	/**
	 * The caller's array is handed straight to Localization without being wrapped.
	 */
	public static String getString( String resourceKey, String defaultString, Object arguments[] )
	{
		return getLocalization().getString( resourceKey, defaultString, arguments );
	}


	//  ----------------------------------------------------------------------
	//  >>  Internal Interface
	//  ----------------------------------------------------------------------

	// Retrieve the provider
	private static UserContextProvider getProvider()
	{
		// Double-checked locking: the unlocked test skips the lock once the provider is set, and
		// the second test inside the lock stops two first callers from both asking Integration.
		if (provider == null)
			synchronized (padlock)
			{
				if (provider == null)
					provider = Integration.getUserContextProvider();
			}
		return provider;
	}
	/**
	 * The field is volatile so that a provider assigned under the lock is seen fully built by
	 * threads that read it without locking.
	 */
	private static volatile UserContextProvider provider = null;

	// Global synchronization access object
	private static final Object padlock = new Object();

	// The cache of localization objects, keyed by language specifier
	private static Hashtable localizations = new Hashtable();
}
