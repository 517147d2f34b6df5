package com.fentanix.eforms.core.integration.interfaces;

import com.fentanix.eforms.core.printing.PrinterDefinition;

/**
 * <p>
 * The user preferences provider interface.
 * </p>
 */
public interface UserPreferencesProvider
{
   /**
    * Gets the list of available printers.
    * 
    * @return the list of available printers
    */
   PrinterDefinition[] getPrinters();

   /**
    * Gets the default printer.
    * 
    * @returns the default printer
    */
   PrinterDefinition getDefaultPrinter();

   /**
    * Gets the named printer.
    * 
    * @param printerName
    *            the printer name
    * @returns the named printer
    * @throws FormException
    *             if the named printer is not configured
    */
   PrinterDefinition getPrinter(
      String printerName);

   /**
    * Finds the named printer.
    * 
    * @param printerName
    *            the printer name
    * @returns the named printer
    */
   PrinterDefinition findPrinter(
      String printerName);
}
