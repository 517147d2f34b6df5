/*
 * Stand-in for the content repository's client API, which no package registry serves: one version
 * of a document, with its content and the caller's access mask. Its MimeType is an ordinary
 * property; IsCurrentVersion is answered from its version series.
 */
package com.fentanix.wcm.api;

public class Document extends BaseObject
{
	private final VersionSeries versionSeries;
	final byte[] content;
	private final int accessMask;

	Document(VersionSeries versionSeries, byte[] content, int accessMask)
	{
		super("Document");
		this.versionSeries = versionSeries;
		this.content = content;
		this.accessMask = accessMask;
	}

	int getObjectType()
	{
		return TYPE_DOCUMENT;
	}

	public Object getPropertyValue(String name)
	{
		if (name.equals("IsCurrentVersion"))
		{
			return Boolean.valueOf(versionSeries.getCurrentVersion() == this);
		}
		return super.getPropertyValue(name);
	}

	public VersionSeries getVersionSeries()
	{
		return this.versionSeries;
	}

	public int getAccessMask()
	{
		return this.accessMask;
	}

	/** Returns a new stream over the content on every call, or null for a document without content. */
	public TransportInputStream getContent()
	{
		return (content != null) ? new TransportInputStream(content) : null;
	}
}
