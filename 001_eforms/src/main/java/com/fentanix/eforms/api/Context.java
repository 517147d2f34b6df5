package com.fentanix.eforms.api;

import com.fentanix.eforms.core.integration.ContextImpl;

import java.util.Hashtable;

/**
 * Represents server and application settings that are part of a user session.
 */
public class Context
{
  /**
   * Returns the current session context.
   */
  public static Hashtable initialize()
  {
	// Returns the same table as getCurrent(); no separate initialization step is performed here.
	return ContextImpl.getCurrent();
  }

  /**
   * Gets the current active context.
   */
  public static Hashtable getCurrent()
  {
	return ContextImpl.getCurrent();
  }

  /**
   * Has no effect.
   */
  public static void release()
  {
  }

  
  /////////////////////////////////////////////////////////////////
  // Private Members
  /////////////////////////////////////////////////////////////////

  private Context()
  {
  }
}
