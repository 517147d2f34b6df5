/*
 * Stand-in for the content repository's client API, which no package registry serves: thrown when
 * an object store, object id, folder path or class id names nothing in the repository.
 */
package com.fentanix.wcm.api;

public class BadReferenceException extends BaseRuntimeException
{
	public BadReferenceException(String message)
	{
		super(message);
	}
}
