/*
 * Stand-in for the content repository's client API, which no package registry serves: a stream
 * over a document's content.
 */
package com.fentanix.wcm.api;

import java.io.ByteArrayInputStream;

public class TransportInputStream extends ByteArrayInputStream
{
	TransportInputStream(byte[] content)
	{
		super(content);
	}
}
