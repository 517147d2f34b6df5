/*
 * Stand-in for the content repository's client API, which no package registry serves: one object
 * store of the in-memory repository. It keeps its objects by id (in creation order, which is the
 * order searches return them in), its folders by path, and the custom classes it knows.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;
import java.util.Hashtable;

public class ObjectStore
{
	private final String name;
	private ArrayList objects = new ArrayList();
	private Hashtable objectsById = new Hashtable();
	private Hashtable foldersByPath = new Hashtable();
	private Hashtable classNames = new Hashtable();
	private final Folder rootFolder;

	ObjectStore(String name)
	{
		this.name = name;
		rootFolder = new Folder(this, "Folder", "/");
		add(rootFolder);
	}

	/** Finds an object by id, or a folder by a path starting with "/". */
	public BaseObject getObject(int objectType, String idOrPath)
	{
		BaseObject object = null;
		if (idOrPath != null)
		{
			object = (BaseObject) (idOrPath.startsWith("/") ? foldersByPath.get(idOrPath) : objectsById.get(idOrPath));
		}
		if (object == null || object.getObjectType() != objectType)
		{
			throw new BadReferenceException("No object of type " + objectType + " at " + idOrPath + " in " + name);
		}
		return object;
	}

	public Folder getRootFolder()
	{
		return this.rootFolder;
	}

	/** Creates a custom object of a class that defineClass made known; permissions, when given, are its initial grants. */
	public BaseObject createObject(String classId, Properties properties, Permissions permissions)
	{
		String className = (classId != null) ? (String) classNames.get(classId) : null;
		if (className == null)
		{
			throw new BadReferenceException("No class " + classId + " in " + name);
		}
		CustomObject object = new CustomObject(className);
		object.setProperties(properties);
		if (permissions != null)
		{
			object.setPermissions(permissions);
		}
		add(object);
		return object;
	}

	/** Makes a custom class known: createObject takes its id, searches (IsClass) its name. */
	public void defineClass(String classId, String className)
	{
		classNames.put(classId, className);
	}

	/** Creates the first version of a new document; properties and content may be null. */
	public Document createDocument(Properties properties, byte[] content, String mimeType, int accessMask)
	{
		Document document = new Document(new VersionSeries(), content, accessMask);
		document.properties.put("MimeType", mimeType);
		if (properties != null)
		{
			document.setProperties(properties);
		}
		document.getVersionSeries().add(document);
		add(document);
		return document;
	}

	/**
	 * Adds a new current version to series. It starts from the current version's properties, MIME
	 * type and access mask, then takes the given properties and content, either of which may be null.
	 */
	public Document createVersion(VersionSeries series, Properties properties, byte[] content)
	{
		Document current = series.getCurrentVersion();
		Document document = new Document(series, (content != null) ? content : current.content, current.getAccessMask());
		document.properties.putAll(current.properties);
		if (properties != null)
		{
			document.setProperties(properties);
		}
		series.add(document);
		add(document);
		return document;
	}

	void add(BaseObject object)
	{
		if (object instanceof Folder)
		{
			String path = ((Folder) object).getPathName();
			if (foldersByPath.containsKey(path))
			{
				throw new BaseRuntimeException("A folder " + path + " already exists in " + name);
			}
			foldersByPath.put(path, object);
		}
		objects.add(object);
		objectsById.put(object.getId(), object);
	}

	ArrayList getObjects()
	{
		return this.objects;
	}
}
