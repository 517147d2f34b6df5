/*
 * Provides a client integration that adds nothing: neither method touches its arguments, so the
 * form's script buffer and its command and toolbar collections keep whatever other code put in
 * them.
 */
package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.integration.interfaces.ClientIntegrationProvider;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;

/**
 * <p>
 * The default client-side integration provider does nothing.
 * </p>
 */
public class DefaultClientIntegrationProvider
   implements ClientIntegrationProvider
{
   public void appendCustomScript(
      final IFormImpl form,
      final StringBuffer script)
   {
      // Do nothing
   }

   /**
    * Adds no built-in commands or toolbar items.
    */
   public void appendBuiltInCommandsAndToolbarItems(
      final IFormImpl form,
      final CommandCollectionImpl commands,
      final ToolbarItemCollectionImpl toolbarItems)
   {
      // Do nothing
   }
}
