package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.DataCacheProvider;

import java.io.Serializable;

//  ===========================================================================
//  DataCache.java
//
//	Interface to the data caching service.
//
public class DataCache
{
	//  -----------------------------------------------------------------------
	//  >>  Construction
	//  -----------------------------------------------------------------------

	// Prevent construction
	private DataCache() { }

	//  -----------------------------------------------------------------------
	//  >>  Operations
	//  -----------------------------------------------------------------------

	// Read data from the cache
	public static Serializable get( String cacheID )
	{
		return getProvider().get( cacheID );
	}

	// Write data to the cache
	public static String put( String cacheID, Serializable data )
	{
		// The returned string identifies the stored entry; JSWriter passes a null cacheID and
		// writes out whatever string comes back.
		return getProvider().put( cacheID, data );
	}

	// Touch data that exists in the cache
	public static void touch( String cacheID )
	{
		// Only data already in the cache is meant to be touched.
		getProvider().touch( cacheID );
	}

	// Remove data from the cache
	public static void remove( String cacheID )
	{
		getProvider().remove( cacheID );
	}

	//  -----------------------------------------------------------------------
	//  >>  Internal operations
	//  -----------------------------------------------------------------------

	private static DataCacheProvider getProvider()
	{
		// The unlocked test lets calls after the first skip the lock.
		if (provider == null)
			synchronized (padlock)
			{
				// Tested again under the lock so that racing threads resolve the provider only
				// once.
				if (provider == null)
					provider = Integration.getDataCacheProvider();
			}
		return provider;
	}
	/**
	 * Set once by getProvider and never reset afterwards.
	 */
	private static volatile DataCacheProvider provider;

	// Global synchronization access object
	private static final Object padlock = new Object();
}
