/*
 * Describes each registered platform (its ID, template and data mime types and filename
 * extensions, feature flags and factory class) and keeps a static registry of them loaded lazily
 * from Integration.getPlatforms. Every static lookup first calls initializePlatforms, which loads
 * the registry once and builds the two mime-type lists from it. Lookups come in pairs: find
 * methods return null on no match, while get methods throw a FormException of type
 * InvalidArgument. Each thread also has a current platform held in a ThreadLocal, defaulting to
 * the entry registered under FileNetPlatformID, and getFactory turns factoryClassName into a
 * cached IFactoryImpl.
 */
package com.fentanix.eforms.core.platforms;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.IFactoryImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PlatformImpl
    {
    /**
     * Stores the description as given; factoryClassName is not checked here, so a bad class name
     * only surfaces when getFactory first loads it.
     */
    public PlatformImpl( String platformID,
            String templateMimeType, String templateFilenameExtension,
            String dataMimeType, String dataFilenameExtension,
            boolean readOnlySupported, boolean pageTabConfigurationSupported,
            boolean toolbarRelocationSupported, boolean offlineSupported,
            String factoryClassName )
        {
        super();
        this.platformID = platformID;
        this.templateMimeType = templateMimeType;
        this.templateFilenameExtension = templateFilenameExtension;
        this.dataMimeType = dataMimeType;
        this.dataFilenameExtension = dataFilenameExtension;
        this.readOnlySupported = readOnlySupported;
        this.pageTabConfigurationSupported = pageTabConfigurationSupported;
        this.toolbarRelocationSupported = toolbarRelocationSupported;
        this.offlineSupported = offlineSupported;
        this.factoryClassName = factoryClassName;
        }

    /**
     * The first call on a thread runs the ThreadLocal initialValue, which yields the
     * FileNetPlatformID entry, or null if no platform has that ID.
     */
    public static PlatformImpl getCurrent()
        {
        initializePlatforms();
        return (PlatformImpl)
                current.get();
        }

    /**
     * Changes only the calling thread's platform; passing null restores the FileNetPlatformID
     * default instead of clearing the value.
     */
    public static void setCurrent( PlatformImpl current )
        {
        initializePlatforms();
        PlatformImpl.current.set((current != null)
                ? current
                : find(FileNetPlatformID));
        }

    /**
     * Throwing counterpart of find: a missing ID becomes a FormException whose message carries the
     * requested ID.
     */
    public static PlatformImpl get( String platformID )
        {
        PlatformImpl result = find(platformID);
        if (result == null)
            {
            throw new FormException(
                    FormExceptionType.InvalidArgument,
                    UserContext.getString(
                            "PlatformImpl.get.invalidPlatformID",
                            "The platform \"{0}\" is not registered.",
                            platformID));
            }
        return result;
        }

    /**
     * Direct Hashtable lookup by ID; a null platformID throws NullPointerException because
     * Hashtable rejects null keys.
     */
    public static PlatformImpl find( String platformID )
        {
        initializePlatforms();
        return (PlatformImpl)
                platforms.get(platformID);
        }

    public static PlatformImpl getByTemplateMimeType( String templateMimeType )
        {
        PlatformImpl result = findByTemplateMimeType(templateMimeType);
        if (result == null)
            {
            throw new FormException(
                    FormExceptionType.InvalidArgument,
                    UserContext.getString(
                            "PlatformImpl.get.invalidTemplateMimeType",
                            "A platform with template mime-type \"{0}\" is not registered.",
                            templateMimeType));
            }
        return result;
        }

    /**
     * Linear scan with equalsIgnoreCase, so "Text/XML" matches a platform registered with
     * "text/xml". Hashtable enumeration order is unspecified, so when two platforms share a type
     * either may be returned. A null argument matches nothing and gives null, while a platform
     * with a null template mime type makes the scan throw NullPointerException.
     */
    public static PlatformImpl findByTemplateMimeType( String templateMimeType )
        {
        initializePlatforms();
        for (Enumeration i = platforms.keys(); i.hasMoreElements();)
            {
            PlatformImpl platform = (PlatformImpl)
                    platforms.get(i.nextElement());
            if (platform.getTemplateMimeType().equalsIgnoreCase(templateMimeType))
                {
                return platform;
                }
            }
        return null;
        }

    public static PlatformImpl getByDataMimeType( String dataMimeType )
        {
        PlatformImpl result = findByDataMimeType(dataMimeType);
        if (result == null)
            {
            throw new FormException(
                    FormExceptionType.InvalidArgument,
                    UserContext.getString(
                            "PlatformImpl.get.invalidDataMimeType",
                            "A platform with data mime-type \"{0}\" is not registered.",
                            dataMimeType));
            }
        return result;
        }

    /**
     * Same case-insensitive scan as findByTemplateMimeType, applied to each platform's data mime
     * type.
     */
    public static PlatformImpl findByDataMimeType( String dataMimeType )
        {
        initializePlatforms();
        for (Enumeration i = platforms.keys(); i.hasMoreElements();)
            {
            PlatformImpl platform = (PlatformImpl)
                    platforms.get(i.nextElement());
            if (platform.getDataMimeType().equalsIgnoreCase(dataMimeType))
                {
                return platform;
                }
            }
        return null;
        }

    /**
     * Returns a new array filled from the list, so callers can change it without touching the
     * registry; a type shared by two platforms appears twice.
     */
    public static String[] getSupportedTemplateMimeTypes()
        {
        initializePlatforms();
        return (String[])
                templateMimeTypes.toArray(new String[templateMimeTypes.size()]);
        }

    public static String[] getSupportedDataMimeTypes()
        {
        initializePlatforms();
        return (String[])
                dataMimeTypes.toArray(new String[dataMimeTypes.size()]);
        }

    /**
     * ArrayList.contains uses case-sensitive equals, unlike findByTemplateMimeType: with
     * "text/xml" registered, "Text/XML" is found there but reported unsupported here.
     */
    public static boolean isSupportedTemplateMimeType( String templateMimeType )
        {
        initializePlatforms();
        return templateMimeTypes.contains(templateMimeType);
        }

    public static boolean isSupportedDataMimeType( String dataMimeType )
        {
        initializePlatforms();
        return dataMimeTypes.contains(dataMimeType);
        }

    public String getID()
        {
        return this.platformID;
        }

    public String getTemplateMimeType()
        {
        return this.templateMimeType;
        }

    public String getTemplateFilenameExtension()
        {
        return this.templateFilenameExtension;
        }

    public String getDataMimeType()
        {
        return this.dataMimeType;
        }

    public String getDataFilenameExtension()
        {
        return this.dataFilenameExtension;
        }

    public boolean isReadOnlySupported()
        {
        return this.readOnlySupported;
        }

    public boolean isPageTabConfigurationSupported()
        {
        return this.pageTabConfigurationSupported;
        }

    public boolean isToolbarRelocationSupported()
        {
        return this.toolbarRelocationSupported;
        }

    public boolean isOfflineSupported()
        {
        return this.offlineSupported;
        }

    /**
     * Loads and instantiates factoryClassName on the first call and caches it, so later calls
     * return the same object. Any exception, including a missing class, no public no-argument
     * constructor, or a class not implementing IFactoryImpl (the cast sits inside the try), is
     * wrapped in a ConfigurationError FormException. The field stays null after a failure, so the
     * next call tries again.
     */
    public IFactoryImpl getFactory()
        {
        if (this.factory == null)
            {
            try
                {
                this.factory = (IFactoryImpl)
                        Class.forName(this.factoryClassName).newInstance();
                }
            catch (Exception e)
                {
                throw new FormException(
                        FormExceptionType.ConfigurationError,
                        UserContext.getString(
                                "Integration._getFactory.cantLoadClass",
                                "Unable to load the platform \"{0}\".",
                                this.platformID),
                        e);
                }
            }
        return this.factory;
        }

    private String platformID;
    private String templateMimeType;
    private String templateFilenameExtension;
    private String dataMimeType;
    private String dataFilenameExtension;
    private boolean readOnlySupported;
    private boolean pageTabConfigurationSupported;
    private boolean toolbarRelocationSupported;
    private boolean offlineSupported;
    private String factoryClassName;
    /**
     * Cache for getFactory; null until the first successful load.
     */
    private IFactoryImpl factory = null;

    /**
     * Synchronized so that concurrent first callers wait while one of them loads the registry; the
     * null check makes every later call a no-op. Both mime-type lists are filled before the method
     * returns, so any caller that went through it sees them complete.
     */
    private static synchronized void initializePlatforms()
        {
        if (platforms == null)
            {
            platforms = Integration.getPlatforms();
            templateMimeTypes = new ArrayList(platforms.size());
            dataMimeTypes = new ArrayList(platforms.size());
            for (Enumeration i = platforms.keys(); i.hasMoreElements();)
                {
                PlatformImpl platform = (PlatformImpl)
                        platforms.get(i.nextElement());
                templateMimeTypes.add(platform.getTemplateMimeType());
                dataMimeTypes.add(platform.getDataMimeType());
                }
            }
        }

    /**
     * Registry searched by platform ID, holding PlatformImpl values; null until
     * initializePlatforms runs.
     */
    private static Hashtable platforms = null;
    /**
     * One template mime type per registered platform, in enumeration order; duplicates are kept.
     */
    private static ArrayList templateMimeTypes = null;
    /**
     * One data mime type per registered platform, built in the same loop as templateMimeTypes.
     */
    private static ArrayList dataMimeTypes = null;
    /**
     * Per-thread current platform; initialValue runs lazily on each thread's first get and returns
     * the FileNetPlatformID entry.
     */
    private static ThreadLocal current = new ThreadLocal()
        {
        protected synchronized Object initialValue()
            {
            initializePlatforms();
            return find(FileNetPlatformID);
            }
    };

    /**
     * ID used as each thread's default platform and as the fallback when setCurrent receives null.
     */
    public static final String FileNetPlatformID = "filenet";
    /**
     * Template and data mime types, filename extensions and feature flags paired with
     * FileNetPlatformID, in the same order as the constructor parameters.
     */
    public static final String FileNetTemplateMimeType = "application/x-filenet-itxformtemplate";
    public static final String FileNetTemplateFilenameExtension = "itx";
    public static final String FileNetDataMimeType = "application/x-filenet-formdata";
    public static final String FileNetDataFilenameExtension = "ifx";
    public static final boolean FileNetReadOnlySupported = true;
    public static final boolean FileNetPageTabConfigurationSupported = true;
    public static final boolean FileNetToolbarRelocationSupported = true;
    public static final boolean FileNetOfflineSupported = true;
    }
