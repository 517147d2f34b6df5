package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.AutoIncrementProvider;

public class AutoIncrement
{
	//  ----------------------------------------------------------------------
	//  >>  Static interface
	//  ----------------------------------------------------------------------

	// Prevent construction
	private AutoIncrement()
	{
	}

	// Query for automatic incremented numbers support
	public static boolean isSupported()
	{
		// The provider is resolved on first use, not when the class loads, so Integration is not
		// consulted until a caller asks.
		return getProvider().isSupported();
	}

	// Generate a new automatically incremented number
	public static String getNextValue()
	{
		return getProvider().getNextValue();
	}

	//  ----------------------------------------------------------------------
	//  >>  Internal API
	//  ----------------------------------------------------------------------

	// Retrieve the provider
	private static AutoIncrementProvider getProvider()
	{
		// The unlocked test lets calls after the first skip the lock.
		if (provider == null)
			synchronized (padlock)
			{
				// Tested again under the lock so that threads racing past the first test resolve
				// the provider only once.
				if (provider == null)
				{
					provider = Integration.getAutoIncrementProvider();
				}
			}
		return provider;
	}

	/**
	 * Set once by getProvider and never reset afterwards.
	 */
	private static volatile AutoIncrementProvider provider = null;

	// Global synchronization access object
	private static final Object padlock = new Object();
}
