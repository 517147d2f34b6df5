package com.fentanix.eforms.api;

import com.fentanix.eforms.core.integration.ConfigurationImpl;

/**
 * Configures form services.
 */
public class Configuration
{
  /**
   * Initializes form services using the configuration at the specified
   * location.
   */
  public static void initialize(String url)
  {
	// All members are static, and the private constructor keeps this class from being
	// instantiated.
	ConfigurationImpl.initialize(url);
  }

  
  /////////////////////////////////////////////////////////////////
  // Private Members
  /////////////////////////////////////////////////////////////////
  
  private Configuration()
  {
  }
}
