/*
 * Stand-in for the content repository's client API, which no package registry serves: the
 * versions of one document, oldest first; the last one is the current version.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class VersionSeries
{
	private final String id = BaseObject.newId();
	private ArrayList versions = new ArrayList();

	VersionSeries()
	{
	}

	public String getId()
	{
		return this.id;
	}

	public Document getCurrentVersion()
	{
		return (Document) versions.get(versions.size() - 1);
	}

	void add(Document version)
	{
		versions.add(version);
	}
}
