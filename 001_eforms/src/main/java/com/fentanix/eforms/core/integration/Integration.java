/*
 * Reads the electronic forms integration settings and turns them into provider objects, platform
 * descriptions, source objects, URLs, pixel sizes and icon paths. Each public static method goes
 * through getInstance, which lazily builds one shared instance that captures the integration file
 * from ConfigurationImpl, then calls the matching private instance method. Most of those private
 * methods read one path from that captured file and pass a default for when the setting is absent.
 * The provider methods instead fetch the file from ConfigurationImpl again on each call and create
 * the named class reflectively. The static Class fields hold default classes resolved through
 * classForName, so later calls reuse the resolved Class.
 */
package com.fentanix.eforms.core.integration;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.ToolbarButtonStyle;
import com.fentanix.eforms.api.ToolbarPosition;
import com.fentanix.eforms.core.integration.interfaces.AutoIncrementProvider;
import com.fentanix.eforms.core.integration.interfaces.ClientIntegrationProvider;
import com.fentanix.eforms.core.integration.interfaces.DataCacheProvider;
import com.fentanix.eforms.core.integration.interfaces.SitePreferencesProvider;
import com.fentanix.eforms.core.integration.interfaces.TemplateCacheProvider;
import com.fentanix.eforms.core.integration.interfaces.UserContextProvider;
import com.fentanix.eforms.core.integration.interfaces.UserPreferencesProvider;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.sources.Source;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;

import java.util.Hashtable;

/**
 * This class provides access to the integration configuration of the electronic forms Core. <P>
 * You obtain the values of integration settings by calling one of the static methods on this
 * class.<BR> <I>e.g. <B>Integration.getAutoIncrementProvider();</B></I> returns an instance of the
 * AutoIncrementProvider interface.
 * 
 */
public class Integration
{
	/**
	 * Lock object used only by getInstance to guard the first construction of the shared instance.
	 */
	private static final Object padlock = new Object();

	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
	 * sees the fully built object, including its integrationFile.
	 */
	private static volatile Integration instance = null;

	/**
	 * Integration file captured once, when the shared instance is built; every setting except the
	 * providers is read from this object.
	 */
	private ConfigurationFile integrationFile = null;

	//  Cached default factory and integration provider classes
	static Class factoryImplClass;

	/**
	 * These Class fields start null and are each filled the first time the matching getter
	 * evaluates its conditional expression, so each name lookup in classForName runs on first use
	 * rather than when this class loads.
	 */
	static Class defaultAutoIncrementProviderClass;

	static Class defaultClientIntegrationProviderClass;

	static Class defaultDataCacheProviderClass;

	static Class defaultSitePreferencesProviderClass;

	static Class defaultTemplateCacheProviderClass;

	static Class defaultUserContextProviderClass;

	static Class defaultUserPreferencesProviderClass;

	/**
	 * String class, cached for the single-argument constructor lookup in _getSource.
	 */
	static Class stringClass;

	/**
	 * Reads the integration file through ConfigurationImpl; construction happens only inside
	 * getInstance.
	 */
	private Integration()
	{
		integrationFile = ConfigurationImpl.getIntegrationFile();
	}

	/**
	 * Double-checked locking: the unlocked first test skips the lock once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	private static Integration getInstance()
	{
		if (instance == null)
		{
			synchronized (padlock)
			{
				if (instance == null)
				{
					instance = new Integration();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns a table built from the integration file, newly created on each call; see
	 * _getPlatforms.
	 */
	public static Hashtable getPlatforms()
	{
		return getInstance()._getPlatforms();
	}

	/**
	 * Each provider getter creates a new provider object on every call rather than handing out a
	 * shared one.
	 */
	public static AutoIncrementProvider getAutoIncrementProvider()
	{
		return getInstance()._getAutoIncrementProvider();
	}

	public static ClientIntegrationProvider getClientIntegrationProvider()
	{
		return getInstance()._getClientIntegrationProvider();
	}

	public static DataCacheProvider getDataCacheProvider()
	{
		return getInstance()._getDataCacheProvider();
	}

	public static SitePreferencesProvider getSitePreferencesProvider()
	{
		return getInstance()._getSitePreferencesProvider();
	}

	public static TemplateCacheProvider getTemplateCacheProvider()
	{
		return getInstance()._getTemplateCacheProvider();
	}

	public static UserContextProvider getUserContextProvider()
	{
		return getInstance()._getUserContextProvider();
	}

	public static UserPreferencesProvider getUserPreferencesProvider()
	{
		return getInstance()._getUserPreferencesProvider();
	}

	/**
	 * Returns null when the integration file maps no source class to the scheme, so callers have
	 * to handle a missing source.
	 */
	public static Source getSource(final String scheme, final String uri)
	{
		return getInstance()._getSource(scheme, uri);
	}

	public static String getCallbackBaseUrl()
	{
		return getInstance()._getCallbackBaseUrl();
	}

	public static String getCallbackPage()
	{
		return getInstance()._getCallbackPage();
	}

	public static String getFormsUrl()
	{
		return getInstance()._getFormsUrl();
	}

	public static String getISignAuthenticationUrl()
	{
		return getInstance()._getISignAuthenticationUrl();
	}

	public static int getISignAuthenticationWidth()
	{
		return getInstance()._getISignAuthenticationWidth();
	}

	public static int getISignAuthenticationHeight()
	{
		return getInstance()._getISignAuthenticationHeight();
	}

	public static String getISignDeletionUrl()
	{
		return getInstance()._getISignDeletionUrl();
	}

	public static int getISignDeletionWidth()
	{
		return getInstance()._getISignDeletionWidth();
	}

	public static int getISignDeletionHeight()
	{
		return getInstance()._getISignDeletionHeight();
	}

	public static boolean isAutoResize()
	{
		return getInstance()._isAutoResize();
	}

	public static String getApplicationStylesheet()
	{
		return getInstance()._getApplicationStylesheet();
	}

	public static String getCustomStylesheet()
	{
		return getInstance()._getCustomStylesheet();
	}

	/**
	 * Wraps the configured stylesheet in an HTML link element, or returns an empty string when
	 * none is configured.
	 */
	public static String getApplicationStylesheetTag()
	{
		return getStylesheetTag(getApplicationStylesheet());
	}

	public static String getCustomStylesheetTag()
	{
		return getStylesheetTag(getCustomStylesheet());
	}

	public static int getNotificationBarHeight()
	{
		return getInstance()._getNotificationBarHeight();
	}

	public static String getNoticeIconUrl()
	{
		return getInstance()._getNoticeIconUrl();
	}

	public static String getWarningIconUrl()
	{
		return getInstance()._getWarningIconUrl();
	}

	public static String getErrorIconUrl()
	{
		return getInstance()._getErrorIconUrl();
	}

	public static int getToolbarHeight()
	{
		return getInstance()._getToolbarHeight();
	}

	public static ToolbarPosition getToolbarPosition()
	{
		return getInstance()._getToolbarPosition();
	}

	public static ToolbarButtonStyle getToolbarButtonStyle()
	{
		return getInstance()._getToolbarButtonStyle();
	}

	public static String getEnabledPdfIconUrl()
	{
		return getInstance()._getEnabledPdfIconUrl();
	}

	public static String getDisabledPdfIconUrl()
	{
		return getInstance()._getDisabledPdfIconUrl();
	}

	public static String getEnabledSubmitIconUrl()
	{
		return getInstance()._getEnabledSubmitIconUrl();
	}

	public static String getDisabledSubmitIconUrl()
	{
		return getInstance()._getDisabledSubmitIconUrl();
	}

	public static String getEnabledHelpIconUrl()
	{
		return getInstance()._getEnabledHelpIconUrl();
	}

	public static String getDisabledHelpIconUrl()
	{
		return getInstance()._getDisabledHelpIconUrl();
	}

	public static int getPageTabsHeight()
	{
		return getInstance()._getPageTabsHeight();
	}

	public static int getPageTabsTabHeight()
	{
		return getInstance()._getPageTabsTabHeight();
	}

	public static int getPageTabsBottomHeight()
	{
		return getInstance()._getPageTabsBottomHeight();
	}

	public static int getDialogBorderWidth()
	{
		return getInstance()._getDialogBorderWidth();
	}

	public static int getDialogRowHeight()
	{
		return getInstance()._getDialogRowHeight();
	}

	public static int getDialogControlSpacing()
	{
		return getInstance()._getDialogControlSpacing();
	}

	public static int getDialogSubmitButtonWidth()
	{
		return getInstance()._getDialogSubmitButtonWidth();
	}

	public static int getDialogSubmitButtonHeight()
	{
		return getInstance()._getDialogSubmitButtonHeight();
	}

	public static int getDialogSubmitButtonSpacing()
	{
		return getInstance()._getDialogSubmitButtonSpacing();
	}

	public static String getDialogNoteIconUrl()
	{
		return getInstance()._getDialogNoteIconUrl();
	}

	public static String getDialogCautionIconUrl()
	{
		return getInstance()._getDialogCautionIconUrl();
	}

	public static String getDialogStopIconUrl()
	{
		return getInstance()._getDialogStopIconUrl();
	}

	public static String getDialogQuestionIconUrl()
	{
		return getInstance()._getDialogQuestionIconUrl();
	}

	/**
	 * Builds a link element whose href is the stylesheet location: for example, styles/app.css
	 * becomes a stylesheet link with that href and type text/css, ending in a newline. A null
	 * stylesheet yields the empty string, so callers can insert the result into a page without a
	 * null check.
	 */
	private static String getStylesheetTag(final String stylesheet)
	{
		String stylesheetTag = "";

		if (stylesheet != null)
		{
			stylesheetTag = DotNetStringFormat.format("<link rel=\"stylesheet\" " + "href=\"{0}\" " + "type=\"text/css\">\n",
					stylesheet);
		}

		return stylesheetTag;
	}

	/**
	 * Builds a new table keyed by platform ID on every call: the built-in filenet platform goes in
	 * first, then one entry per platform element in the integration file. Because Hashtable.put
	 * replaces an existing key, a configured platform with the ID filenet replaces the built-in
	 * entry, and for a repeated ID only the last one put is kept.
	 */
	private Hashtable _getPlatforms()
	{
		Hashtable platforms = new Hashtable();

		//  Hard-code the FileNet platform
		platforms.put("filenet", new PlatformImpl("filenet", "application/x-filenet-itxformtemplate", "itx",
				"application/x-filenet-formdata", "ifx", true, true, true, true,
				(factoryImplClass == null ? (factoryImplClass = classForName("com.fentanix.eforms.core.platforms.FactoryImpl")) : factoryImplClass).getName()));

		//  Load any custom platforms specified in the integration file
		String[] platformIds = integrationFile.getStrings("platforms/platform/@platformID");

		// For each configured ID, every attribute is read back with a predicate that selects the
		// platform element by that ID; a missing boolean flag defaults to false.
		for (int i = 0; i < platformIds.length; i++)
		{
			String platformId = platformIds[i];
			String templateMimeType = integrationFile.getString(DotNetStringFormat.format("platforms/platform[@platformID='{0}']/@templateMimeType", platformId));
			String templateFilenameExtension = integrationFile.getString(DotNetStringFormat.format("platforms/platform[@platformID='{0}']/@templateFilenameExtension", platformId));
			String dataMimeType = integrationFile.getString(DotNetStringFormat.format("platforms/platform[@platformID='{0}']/@dataMimeType", platformId));
			String dataFilenameExtension = integrationFile.getString(DotNetStringFormat.format("platforms/platform[@platformID='{0}']/@dataFilenameExtension", platformId));
			boolean readOnlySupported = integrationFile.getBoolean(DotNetStringFormat.format("platforms/platform[@platformID='{0}']/@readOnlySupported", platformId), false);
			boolean pageTabConfigurationSupported = integrationFile.getBoolean(DotNetStringFormat.format(
					"platforms/platform[@platformID='{0}']/@pageTabConfigurationSupported", platformId), false);
			boolean toolbarRelocationSupported = integrationFile.getBoolean(DotNetStringFormat.format(
					"platforms/platform[@platformID='{0}']/@toolbarRelocationSupported", platformId), false);
			boolean offlineSupported = integrationFile.getBoolean(DotNetStringFormat
					.format("platforms/platform[@platformID='{0}']/@offlineSupported", platformId), false);
			// Passes the platform element's string value as the platform configuration, whereas
			// the built-in filenet entry passes the factory class name in this position.
			String platformConfiguration = integrationFile.getString(DotNetStringFormat.format("platforms/platform[@platformID='{0}']", platformId));

			platforms.put(platformId, new PlatformImpl(platformId, templateMimeType, templateFilenameExtension, dataMimeType, dataFilenameExtension, readOnlySupported, pageTabConfigurationSupported,
					toolbarRelocationSupported, offlineSupported, platformConfiguration));
		}

		return platforms;
	}

	/**
	 * Reads the class name configured for this provider type, passing the default provider's class
	 * name as the fallback, and creates the object through its no-argument constructor. The file
	 * is fetched again from ConfigurationImpl here rather than taken from integrationFile. Any
	 * Exception inside the try, including a ClassCastException when the named class does not
	 * implement the interface, is rethrown as a ConfigurationError FormException with a localised
	 * message.
	 */
	private AutoIncrementProvider _getAutoIncrementProvider()
	{
		try
		{
			// If the default class itself cannot be found, classForName throws
			// NoClassDefFoundError, which is an Error and so passes through the catch below
			// without being wrapped.
			return (AutoIncrementProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='autoIncrement']",
					(defaultAutoIncrementProviderClass == null ? (defaultAutoIncrementProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultAutoIncrementProvider"))
							: defaultAutoIncrementProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getAutoIncrementProvider.cantLoadClass", "Unable to load the configured auto-increment provider class."), e);
		}
	}

	/**
	 * Same loading pattern as _getAutoIncrementProvider, keyed by the clientIntegration provider
	 * type.
	 */
	private ClientIntegrationProvider _getClientIntegrationProvider()
	{
		try
		{
			return (ClientIntegrationProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='clientIntegration']",
					(defaultClientIntegrationProviderClass == null ? (defaultClientIntegrationProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultClientIntegrationProvider"))
							: defaultClientIntegrationProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getClientIntegrationProvider.cantLoadClass", "Unable to load the configured client integration provider class."), e);
		}
	}

	/**
	 * Same loading pattern, keyed by the dataCache provider type.
	 */
	private DataCacheProvider _getDataCacheProvider()
	{
		try
		{
			return (DataCacheProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='dataCache']",
					(defaultDataCacheProviderClass == null ? (defaultDataCacheProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultDataCacheProvider"))
							: defaultDataCacheProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getDataCacheProvider.cantLoadClass", "Unable to load the configured data cache provider class."), e);
		}
	}

	/**
	 * Same loading pattern, keyed by the sitePreferences provider type.
	 */
	private SitePreferencesProvider _getSitePreferencesProvider()
	{
		try
		{
			return (SitePreferencesProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='sitePreferences']",
					(defaultSitePreferencesProviderClass == null ? (defaultSitePreferencesProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultSitePreferencesProvider"))
							: defaultSitePreferencesProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getSitePreferencesProvider.cantLoadClass", "Unable to load the configured site preferences provider class."), e);
		}
	}

	/**
	 * Same loading pattern, keyed by the templateCache provider type.
	 */
	private TemplateCacheProvider _getTemplateCacheProvider()
	{
		try
		{
			return (TemplateCacheProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='templateCache']",
					(defaultTemplateCacheProviderClass == null ? (defaultTemplateCacheProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultTemplateCacheProvider"))
							: defaultTemplateCacheProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getTemplateCacheProvider.cantLoadClass", "Unable to load the configured template cache provider class."), e);
		}
	}

	/**
	 * Same loading pattern as the other providers, but the failure message is passed as literal
	 * text instead of being looked up through UserContext.getString.
	 */
	private UserContextProvider _getUserContextProvider()
	{
		try
		{
			return (UserContextProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='userContext']",
					(defaultUserContextProviderClass == null ? (defaultUserContextProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultUserContextProvider"))
							: defaultUserContextProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError, "Unable to load the configured user context provider class.", e);
		}
	}

	/**
	 * Same loading pattern, keyed by the userPreferences provider type.
	 */
	private UserPreferencesProvider _getUserPreferencesProvider()
	{
		try
		{
			return (UserPreferencesProvider) Class.forName(ConfigurationImpl.getIntegrationFile().getString("providers/provider[@type='userPreferences']",
					(defaultUserPreferencesProviderClass == null ? (defaultUserPreferencesProviderClass = classForName("com.fentanix.eforms.core.integration.providers.DefaultUserPreferencesProvider"))
							: defaultUserPreferencesProviderClass).getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.ConfigurationError,
					UserContext.getString("Integration._getUserPreferencesProvider.cantLoadClass", "Unable to load the configured user preferences provider class."), e);
		}
	}

	/**
	 * Looks up the source class for the lowercased scheme, so File and file select the same entry,
	 * then builds it through a public constructor that takes one String and passes it the URI.
	 */
	private Source _getSource(final String scheme, final String uri)
	{
		try
		{
			//  Get the source class configured for the scheme
			String sourceClassName = integrationFile.getString(DotNetStringFormat.format("sources/source[@scheme='{0}']", scheme.toLowerCase()), null);

			//  No source configured for this scheme
			if (sourceClassName == null)
			{
				return null;
			}

			//  Instantiate the source
			return (Source) Class.forName(sourceClassName).getConstructor(
					new Class[]
					{
						stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
					}).newInstance(new Object[]
			{ uri });
		}
		catch (Exception e)
		{
			// Wraps every failure, such as an unknown class, a class without a public String
			// constructor, or a constructor that throws, and inserts the scheme into the message.
			throw new FormException(FormExceptionType.ConfigurationError, UserContext.getString("Integration._getSource.cantLoadClass",
					"Unable to load the source class configured for the URI scheme \"{0}\".", scheme), e);
		}
	}

	/**
	 * Has no default and returns null when the attribute is absent.
	 */
	private String _getCallbackBaseUrl()
	{
		return integrationFile.getString("callback/@baseUrl", null);
	}

	/**
	 * Falls back to CallbackServlet when no page is configured.
	 */
	private String _getCallbackPage()
	{
		return integrationFile.getString("callback/@page", "CallbackServlet");
	}

	/**
	 * Defaults to the relative path forms/. The icon getters below append image paths to this
	 * value by plain concatenation, so a configured value needs its trailing slash: /app/forms
	 * would give /app/formsimages/notice.gif.
	 */
	private String _getFormsUrl()
	{
		return integrationFile.getString("callback/@formsUrl", "forms/");
	}

	/**
	 * No default and null when absent; the width and height settings that follow default to 0.
	 */
	private String _getISignAuthenticationUrl()
	{
		return integrationFile.getString("iSign/@authenticationUrl", null);
	}

	private int _getISignAuthenticationWidth()
	{
		return integrationFile.getInteger("iSign/@authenticationWidth", 0);
	}

	private int _getISignAuthenticationHeight()
	{
		return integrationFile.getInteger("iSign/@authenticationHeight", 0);
	}

	private String _getISignDeletionUrl()
	{
		return integrationFile.getString("iSign/@deletionUrl", null);
	}

	private int _getISignDeletionWidth()
	{
		return integrationFile.getInteger("iSign/@deletionWidth", 0);
	}

	private int _getISignDeletionHeight()
	{
		return integrationFile.getInteger("iSign/@deletionHeight", 0);
	}

	/**
	 * Automatic resizing stays off unless the attribute is present and read as true.
	 */
	private boolean _isAutoResize()
	{
		return integrationFile.getBoolean("appearance/@autoResize", false);
	}

	private String _getApplicationStylesheet()
	{
		// Both stylesheet settings return null when absent, and getStylesheetTag then produces an
		// empty string.
		return integrationFile.getString("appearance/stylesheets/@application", null);
	}

	private String _getCustomStylesheet()
	{
		return integrationFile.getString("appearance/stylesheets/@custom", null);
	}

	/**
	 * Notification bar height defaults to 30.
	 */
	private int _getNotificationBarHeight()
	{
		return integrationFile.getInteger("appearance/notifications/@height", 30);
	}

	private String _getNoticeIconUrl()
	{
		// With neither a forms URL nor this attribute configured, the result is
		// forms/images/notice.gif; the warning and error icons follow the same rule.
		return integrationFile.getString("appearance/notifications/@noticeIconUrl", _getFormsUrl() + "images/notice.gif");
	}

	private String _getWarningIconUrl()
	{
		return integrationFile.getString("appearance/notifications/@warningIconUrl", _getFormsUrl() + "images/warning.gif");
	}

	private String _getErrorIconUrl()
	{
		return integrationFile.getString("appearance/notifications/@errorIconUrl", _getFormsUrl() + "images/error.gif");
	}

	private int _getToolbarHeight()
	{
		// Toolbar height defaults to 30.
		return integrationFile.getInteger("appearance/toolbars/@height", 30);
	}

	private ToolbarPosition _getToolbarPosition()
	{
		// The configured text is converted by ToolbarPosition.valueOf, so it has to spell one of
		// that type's names; when absent, the text of ToolbarPosition.Top is used.
		return ToolbarPosition.valueOf(integrationFile.getString("appearance/toolbars/@position", ToolbarPosition.Top.toString()));
	}

	private ToolbarButtonStyle _getToolbarButtonStyle()
	{
		// Same conversion through ToolbarButtonStyle.valueOf, with the text of
		// ToolbarButtonStyle.Both as the default.
		return ToolbarButtonStyle.valueOf(integrationFile.getString("appearance/toolbars/@buttonStyle", ToolbarButtonStyle.Both.toString()));
	}

	private String _getEnabledPdfIconUrl()
	{
		// The enabled and disabled states default to the same pdf.gif image, and they differ only
		// when attributes are configured; the submit and help icons below work the same way.
		return integrationFile.getString("appearance/toolbars/icon[@name='pdf']/@enabled", _getFormsUrl() + "images/pdf.gif");
	}

	private String _getDisabledPdfIconUrl()
	{
		return integrationFile.getString("appearance/toolbars/icon[@name='pdf']/@disabled", _getFormsUrl() + "images/pdf.gif");
	}

	private String _getEnabledSubmitIconUrl()
	{
		return integrationFile.getString("appearance/toolbars/icon[@name='submit']/@enabled", _getFormsUrl() + "images/submit.gif");
	}

	private String _getDisabledSubmitIconUrl()
	{
		return integrationFile.getString("appearance/toolbars/icon[@name='submit']/@disabled", _getFormsUrl() + "images/submit.gif");
	}

	private String _getEnabledHelpIconUrl()
	{
		return integrationFile.getString("appearance/toolbars/icon[@name='help']/@enabled", _getFormsUrl() + "images/help.gif");
	}

	private String _getDisabledHelpIconUrl()
	{
		return integrationFile.getString("appearance/toolbars/icon[@name='help']/@disabled", _getFormsUrl() + "images/help.gif");
	}

	private int _getPageTabsHeight()
	{
		// Page tab defaults are 30 for the height, 24 for the tab height and 2 for the bottom
		// height.
		return integrationFile.getInteger("appearance/pageTabs/@height", 30);
	}

	private int _getPageTabsTabHeight()
	{
		return integrationFile.getInteger("appearance/pageTabs/@tabHeight", 24);
	}

	private int _getPageTabsBottomHeight()
	{
		return integrationFile.getInteger("appearance/pageTabs/@bottomHeight", 2);
	}

	private int _getDialogBorderWidth()
	{
		// Dialog layout defaults used when an attribute is absent: border width 15, row height 26,
		// control spacing 5, and a submit button 100 wide and 25 high with spacing 20.
		return integrationFile.getInteger("appearance/dialogs/@borderWidth", 15);
	}

	private int _getDialogRowHeight()
	{
		return integrationFile.getInteger("appearance/dialogs/@rowHeight", 26);
	}

	private int _getDialogControlSpacing()
	{
		return integrationFile.getInteger("appearance/dialogs/@controlSpacing", 5);
	}

	private int _getDialogSubmitButtonWidth()
	{
		return integrationFile.getInteger("appearance/dialogs/@submitButtonWidth", 100);
	}

	private int _getDialogSubmitButtonHeight()
	{
		return integrationFile.getInteger("appearance/dialogs/@submitButtonHeight", 25);
	}

	private int _getDialogSubmitButtonSpacing()
	{
		return integrationFile.getInteger("appearance/dialogs/@submitButtonSpacing", 20);
	}

	private String _getDialogNoteIconUrl()
	{
		// Dialog icons default to files under the forms URL, for example forms/images/NoteIcon.gif
		// when nothing is configured.
		return integrationFile.getString("appearance/dialogs/@noteIconUrl", _getFormsUrl() + "images/NoteIcon.gif");
	}

	private String _getDialogCautionIconUrl()
	{
		return integrationFile.getString("appearance/dialogs/@cautionIconUrl", _getFormsUrl() + "images/CautionIcon.gif");
	}

	private String _getDialogStopIconUrl()
	{
		return integrationFile.getString("appearance/dialogs/@stopIconUrl", _getFormsUrl() + "images/StopIcon.gif");
	}

	private String _getDialogQuestionIconUrl()
	{
		return integrationFile.getString("appearance/dialogs/@questionIconUrl", _getFormsUrl() + "images/QuestionIcon.gif");
	}

	/**
	 * Resolves a class by name for the default-class caches and for String. It turns the checked
	 * ClassNotFoundException into a NoClassDefFoundError with the same message, which lets the
	 * conditional expressions above call it without handling a checked exception.
	 */
	static Class classForName(final String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
