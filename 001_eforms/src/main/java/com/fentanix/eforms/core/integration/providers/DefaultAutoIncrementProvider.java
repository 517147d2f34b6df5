/*
 * Reports that auto-increments are unavailable and turns down every request for a value, so
 * callers can check isSupported before calling getNextValue to avoid the exception.
 */
package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.interfaces.AutoIncrementProvider;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * <p>
 * The default auto-increment provider, which does not generate auto-increments.
 * </p>
 */
public class DefaultAutoIncrementProvider
   implements AutoIncrementProvider
{
   public boolean isSupported()
   {
      return false;
   }

   public String getNextValue()
   {
      // Always throws a configuration error with a localized message, so no value is ever
      // produced.
      throw new FormException(
         FormExceptionType.ConfigurationError,
         UserContext.getString(
            "DefaultAutoIncrementProvider.getNextValue.notSupported",
            "Built-in auto-increments are not supported."));
   }
}
