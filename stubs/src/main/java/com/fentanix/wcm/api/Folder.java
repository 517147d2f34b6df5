/*
 * Stand-in for the content repository's client API, which no package registry serves: a folder,
 * found by its path, that holds sub-folders and filed objects.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class Folder extends BaseObject
{
	private final ObjectStore store;
	private final String pathName;
	private ArrayList containees = new ArrayList();

	Folder(ObjectStore store, String className, String pathName)
	{
		super(className);
		this.store = store;
		this.pathName = pathName;
	}

	int getObjectType()
	{
		return TYPE_FOLDER;
	}

	String getPathName()
	{
		return this.pathName;
	}

	/** Creates the folder name under this one; permissions, when given, are its initial grants. */
	public Folder addSubFolder(String name, String className, Properties properties, Permissions permissions)
	{
		Folder folder = new Folder(store, className, pathName.endsWith("/") ? pathName + name : pathName + "/" + name);
		folder.setProperties(properties);
		if (permissions != null)
		{
			folder.setPermissions(permissions);
		}
		store.add(folder);
		return folder;
	}

	/** The objects filed in this folder, in filing order. */
	public BaseObjects getContainees()
	{
		return new BaseObjects(new ArrayList(containees));
	}

	void file(BaseObject object)
	{
		containees.add(object);
	}
}
