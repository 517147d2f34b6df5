/*
 * Stand-in for the content repository's client API, which no package registry serves: the
 * unchecked exception that every repository failure is reported with.
 */
package com.fentanix.wcm.api;

public class BaseRuntimeException extends RuntimeException
{
	public BaseRuntimeException(String message)
	{
		super(message);
	}
}
