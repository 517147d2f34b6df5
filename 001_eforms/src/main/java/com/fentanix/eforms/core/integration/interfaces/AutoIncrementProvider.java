package com.fentanix.eforms.core.integration.interfaces;

/**
 * <p>
 * The auto-increment provider interface.
 * </p>
 */
public interface AutoIncrementProvider
{
   /**
    * Supported getter.
    * 
    * @return a value indicating whether or not auto-increments are supported
    */
   boolean isSupported();

   /**
    * Gets the next auto-increment value.
    * 
    * @return the next auto-increment value
    */
   String getNextValue();
}
