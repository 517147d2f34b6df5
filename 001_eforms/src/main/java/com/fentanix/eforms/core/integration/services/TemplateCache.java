package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.TemplateCacheProvider;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;

//  ===========================================================================
//  TemplateCache.java
//
//	Interface to the template caching service.
//
public class TemplateCache
{
	//  -----------------------------------------------------------------------
	//  >>  Construction
	//  -----------------------------------------------------------------------

	// Prevent construction
	private TemplateCache() { }

	//  -----------------------------------------------------------------------
	//  >>  Operations
	//  -----------------------------------------------------------------------

	// Read data from the cache
	public static TemplateImpl get( String templateID )
	{
		return getProvider().get( templateID );
	}

	// Write data to the cache
	public static void put( String templateID, TemplateImpl data )
	{
		// Stores the template under its ID for later get and touch calls.
		getProvider().put( templateID, data );
	}

	// Remove data from the cache
	public static void remove( String templateID )
	{
		getProvider().remove( templateID );
	}

	// Touch a template's data in the cache
	public static void touch( String templateID )
	{
		// Touching refreshes an entry already in the cache.
		getProvider().touch( templateID );
	}

	//  -----------------------------------------------------------------------
	//  >>  Internal operations
	//  -----------------------------------------------------------------------

	private static TemplateCacheProvider getProvider()
	{
		// The unlocked test lets calls after the first skip the lock.
		if (provider == null)
			synchronized (padlock)
			{
				// Tested again under the lock so that racing threads resolve the provider only
				// once.
				if (provider == null)
					provider = Integration.getTemplateCacheProvider();
			}
		return provider;
	}
	/**
	 * Set once by getProvider and never reset afterwards.
	 */
	private static volatile TemplateCacheProvider provider;

	// Global synchronization access object
	private static final Object padlock = new Object();
}
