package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.UserPreferencesProvider;
import com.fentanix.eforms.core.printing.PrinterDefinition;

/**
 * The class for access to the user preferences.
 */
public class UserPreferences
{
	//  ----------------------------------------------------------------------
	//  >>  Static Interface
	//  ----------------------------------------------------------------------

	// Prevent construction
	private UserPreferences() { }

	// Gets a list of the user-defined printers
	public static PrinterDefinition[] getPrinters()
	{
		return getProvider().getPrinters();
	}

	// Returns a user-defined printer by its name, or the default printer definition
	public static PrinterDefinition getPrinter( String name )
	{
		// A null name selects the user's default printer rather than being passed to getPrinter.
		if (name == null)
			return getProvider().getDefaultPrinter();
		else
			return getProvider().getPrinter( name );
	}

	// Finds a user-defined printer by its name
	public static PrinterDefinition findPrinter( String name )
	{
		// Delegates to the provider's findPrinter, which is separate from getPrinter.
		return getProvider().findPrinter( name );
	}

	// Returns a user default printer
	public static PrinterDefinition getDefaultPrinter()
	{
		return getProvider().getDefaultPrinter();
	}

	//  ----------------------------------------------------------------------
	//  >>  Internal Operations
	//  ----------------------------------------------------------------------

	// Retrieve the provider
	private static UserPreferencesProvider getProvider()
	{
		// The unlocked test lets calls after the first skip the lock.
		if (provider == null)
			synchronized (padlock)
			{
				// Tested again under the lock so that racing threads resolve the provider only
				// once.
				if (provider == null)
					provider = Integration.getUserPreferencesProvider();
			}
		return provider;
	}
	/**
	 * Set once by getProvider and never reset afterwards.
	 */
	private static volatile UserPreferencesProvider provider = null;

	// Global synchronization access object
	private static final Object padlock = new Object();
}
