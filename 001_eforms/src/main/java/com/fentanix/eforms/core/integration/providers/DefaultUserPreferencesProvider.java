/*
 * Builds printer definitions from the printing section of the configuration preferences file and
 * looks printers up by name. getPrinters rereads the preferences on each call and keeps no cache
 * of its own, and findPrinter, getPrinter and getDefaultPrinter all go through it. getPrinter
 * turns a missing printer into a configuration error, and getDefaultPrinter relies on that for a
 * named default.
 */
package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.ConfigurationFile;
import com.fentanix.eforms.core.integration.ConfigurationImpl;
import com.fentanix.eforms.core.integration.interfaces.UserPreferencesProvider;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.printing.PrinterDefinition;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;

/**
 * <p>
 * The default user preferences provider.
 * </p>
 */
public class DefaultUserPreferencesProvider
   implements UserPreferencesProvider
{
   public DefaultUserPreferencesProvider()
   {
      preferencesFile = ConfigurationImpl.getPreferencesFile();
   }

   public PrinterDefinition[] getPrinters()
   {
      // Printer names drive everything else: each name selects its element, from which systemName,
      // user and password are read, each falling back to null when absent.
      final String[] printerNames = preferencesFile.getStrings("printing/printer/@name");
      final PrinterDefinition[] printers = new PrinterDefinition[printerNames.length];

      for (int i = 0; i < printerNames.length; i++)
      {
         final String printerName = printerNames[i];
         final String systemPrinterName = preferencesFile.getString(
            DotNetStringFormat.format("printing/printer[@name='{0}']/@systemName", printerName),
            null);
         final String userName = preferencesFile.getString(
            DotNetStringFormat.format("printing/printer[@name='{0}']/@user", printerName),
            null);
         final String password = preferencesFile.getString(
            DotNetStringFormat.format("printing/printer[@name='{0}']/@password", printerName),
            null);
         // Definitions keep the order of the returned names, which getDefaultPrinter relies on
         // when it picks the first.
         printers[i] = new PrinterDefinition(printerName, systemPrinterName, userName, password);
      }

      return printers;
   }

   public PrinterDefinition getDefaultPrinter()
   {
      PrinterDefinition printerDefinition = null;
      final String printerName = preferencesFile.getString("printing/@defaultPrinter", null);
      // Without a defaultPrinter attribute the first configured printer wins, so for printers
      // named A and B, A is returned.
      if (printerName == null)
      {
         // No default printer was specified, so use the first one in the list
         final PrinterDefinition[] printers = getPrinters();
         if (printers.length == 0)
         {
            throw new FormException(
               FormExceptionType.ConfigurationError,
               UserContext.getString(
                  "DefaultUserPreferencesProvider.getDefaultPrinter.notConfigured",
                  "The default printer is not configured."));
         }
         printerDefinition = printers[0];
      }
      else
      {
         // A named default that matches no printer makes getPrinter throw rather than falling back
         // to the first.
         printerDefinition = getPrinter(printerName);
      }

      return printerDefinition;
   }

   public PrinterDefinition getPrinter(
      final String printerName)
   {
      final PrinterDefinition printerDefinition = findPrinter(printerName);
      if (printerDefinition == null)
      {
         throw new FormException(
            FormExceptionType.ConfigurationError,
            UserContext.getString(
               "DefaultUserPreferencesProvider.getPrinter.notConfigured",
               "The printer named \"{0}\" is not configured.",
               printerName));
      }
      return printerDefinition;
   }

   public PrinterDefinition findPrinter(
      final String printerName)
   {
      PrinterDefinition printerDefinition = null;
      // A null name returns null without reading the configuration.
      if (printerName == null)
      {
         printerDefinition = null;
      }
      else
      {
         final PrinterDefinition[] printerDefinitions = getPrinters();
         for (int i = 0; i < printerDefinitions.length; i++)
         {
            // A linear search by exact, case-sensitive name; if two printers share a name, the
            // first one is returned.
            if (printerDefinitions[i].getName().equals(printerName))
            {
               printerDefinition = printerDefinitions[i];
               break;
            }
         }
      }

      return printerDefinition;
   }

   private ConfigurationFile preferencesFile;
}
