package com.fentanix.eforms.core.integration.interfaces;

import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;

/**
 * <p>
 * The client-side integration provider interface.
 * </p>
 */
public interface ClientIntegrationProvider
{
   /**
    * Requests that the provider append a custom script on the client.
    * 
    * @param form
    *            the form for which the script will be appended
    * @param script
    *            the script buffer to which to append
    */
   void appendCustomScript(
      IFormImpl form,
      StringBuffer script);

   /**
    * Requests that the provider append built-in commands and toolbar items.
    * 
    * @param form
    *            the form for which the built-ins will be appended
    * @param commands
    *            the commands
    * @param toolbarItems
    *            the toolbar items
    */
   void appendBuiltInCommandsAndToolbarItems(
      IFormImpl form,
      CommandCollectionImpl commands,
      ToolbarItemCollectionImpl toolbarItems);
}
