package com.fentanix.eforms.core.integration.services;

import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.interfaces.ClientIntegrationProvider;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;

//  ===========================================================================
//  ClientIntegration.java
//
/**
 *  Static class providing JavaScript client integration services.
 */
//  ===========================================================================
public class ClientIntegration
{
	//  ----------------------------------------------------------------------
	//  >>  Static operations
	//  ----------------------------------------------------------------------

	// Prevent construction
	private ClientIntegration()
	{
	}

	// Retrieve the custom JavaScript for a form
	public static String getCustomScripts( IFormImpl form )
	{
		StringBuffer buffer = new StringBuffer();
		// The provider appends into the supplied buffer. If it appends nothing, the result is an
		// empty string, never null.
		getProvider().appendCustomScript( form, buffer );
		return buffer.toString();
	}

	// Append built-in commands and toolbar items for a form
	public static void appendBuiltInCommandsAndToolbarItems
	(
		IFormImpl form,
		CommandCollectionImpl commands,
		ToolbarItemCollectionImpl toolbarItems )
	{
		// The collections are filled in place by the provider; nothing is returned.
		getProvider().appendBuiltInCommandsAndToolbarItems( form, commands, toolbarItems );
	}

	//  ----------------------------------------------------------------------
	//  >>  Internal operations
	//  ----------------------------------------------------------------------

	// Retrieve the provider; it is looked up again on each call
	private static ClientIntegrationProvider getProvider()
	{
		if (provider == null)
			synchronized( padlock )
			{
				// The lookup result is returned without being stored. Every call therefore takes
				// the lock and asks Integration again.
				if (provider == null)
					return Integration.getClientIntegrationProvider();
			}
		return provider;
	}
	/**
	 * Stays null, because no code in this class assigns it.
	 */
	private static ClientIntegrationProvider provider = null;

	// Provider synchronization object
	private static final Object padlock = new Object();
}
