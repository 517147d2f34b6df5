/*
 * Stand-in for the content repository's client API, which no package registry serves: an object of
 * a custom class, holding only properties, which can be filed in folders.
 */
package com.fentanix.wcm.api;

public class CustomObject extends BaseObject
{
	CustomObject(String className)
	{
		super(className);
	}

	int getObjectType()
	{
		return TYPE_CUSTOMOBJECT;
	}

	/** Files this object in folder; with inheritPermissions, the folder's grants are added to its own. */
	public void file(Folder folder, boolean inheritPermissions)
	{
		folder.file(this);
		if (inheritPermissions)
		{
			Permissions permissions = getPermissions();
			Permissions folderPermissions = folder.getPermissions();
			for (int i = 0; i < folderPermissions.size(); i++)
			{
				permissions.add(folderPermissions.get(i));
			}
			setPermissions(permissions);
		}
	}
}
