/*
 * Holds a parsed form template: its pages, cells, choice lists, data model, colors, page defaults,
 * permission flags and cached rendering strings. fromUri turns a URI into a template. It reuses a
 * TemplateCache entry when one exists and otherwise parses the XML with the parser picked for its
 * root element. fromRequest reads the URI from a request parameter and hands it to the platform
 * factory. Child objects reach this template through the TemplateObject parent chain, and
 * TemplatePage falls back to the default width, height and orientation kept here.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.core.http.RequestParser;
import com.fentanix.eforms.core.integration.services.TemplateCache;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITemplateImpl;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.renderers.types.PageOrientation;
import com.fentanix.eforms.core.sources.Source;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class TemplateImpl extends TemplateObject implements ITemplateImpl
{
	/**
	 * Every template starts with an empty data model and eight built-in form properties, one per
	 * listed type, so getFormProperty can find each of these types without anyone adding them
	 * later.
	 */
	public TemplateImpl( TemplateObject parentFormObj )
	{
		super( parentFormObj );

		dataModel = new DataModel();

		formProperties.add( new TemplateFormProperty( this, FormPropertyType.Page ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.PageCount ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.Part ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.PartCount ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.OverflowPage ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.PrintedPage ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.PrintedPageCount ) );
		formProperties.add( new TemplateFormProperty( this, FormPropertyType.Printing ) );
	}

	/**
	 * The source is resolved before the cache is checked, so a source is created and released on
	 * every call. On a cache hit only the source's permission check runs. On a miss the stream is
	 * parsed into a DOM and then into a template with no parent, which is given its URI and put in
	 * the cache under that same URI.
	 */
	public static TemplateImpl fromUri( String uri )
	{
		Source source = null;
		Document document = null;
		try
		{
			source = Source.fromUri( uri );
			TemplateImpl template = TemplateCache.get( uri );

			if ( template == null )
			{
				InputStream inputStream = source.getInputStream();

				// parse the stream
				NodeWrapper xmlNode = null;
				try
				{
					// Any failure while parsing, whether malformed XML or a stream error, is
					// rethrown as an XmlError FormException carrying a localized message and the
					// original exception as cause.
					document = CachedDocumentBuilder.getBuilderInstance().parse( inputStream );
					xmlNode = new NodeWrapper( document.getDocumentElement() );
				}
				catch ( Exception e )
				{
					throw new FormException( FormExceptionType.XmlError, UserContext.getString( "Template.fromUri.invalidTemplate", "Unable to parse the template XML." ), e );
				}

				// parse the form template
				template = (TemplateImpl) AbstractParserFactory.getInstance( xmlNode ).createTemplateParser().parse( null, xmlNode );
				// The URI is set before the put, so the stored instance reports the URI it was
				// cached under.
				template.setUri( uri );

				TemplateCache.put( uri, template );
			}
			else
			{
				source.checkPermissions();
			}

			return template;
		}
		finally
		{
			// Release runs on success and on every exception thrown after the source exists; it is
			// skipped only when Source.fromUri itself threw and source is still null.
			if ( source != null )
				source.release();
		}
	}

	public static ITemplateImpl fromRequest( HttpServletRequest request, String uriParamName )
	{
		return fromRequest( new RequestParser( request ), uriParamName );
	}

	/**
	 * A null or empty parameter name fails at once with InvalidArgument, before the request is
	 * read. A missing parameter value is left to getRequiredString, and loading the template is
	 * left to the current platform's factory.
	 */
	public static ITemplateImpl fromRequest( RequestParser parser, String uriParamName )
	{
		if ( uriParamName == null || uriParamName.length() == 0 )
			throw new FormException( FormExceptionType.InvalidArgument, UserContext.getString( "TemplateImpl.fromRequest.invalidParamName", "The url-encoded data request parameter name is missing." ) );
		else
		{
			String templateUri = parser.getRequiredString( uriParamName );
			return PlatformImpl.getCurrent().getFactory().createTemplate( templateUri );
		}
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri( String uri )
	{
		this.uri = uri;
	}

	public String getCachedFormObject()
	{
		return cachedFormObject;
	}

	public void setCachedFormObject( String cachedFormObject )
	{
		this.cachedFormObject = cachedFormObject;
	}

	public String getCachedLocalizationSettings( String culture )
	{
		// Settings are keyed by culture string. Hashtable rejects a null culture in both get and
		// put, and a null settings value in put.
		return (String) cachedLocalizationSettings.get( culture );
	}

	public void setCachedLocalizationSettings( String culture, String localizationSettings )
	{
		cachedLocalizationSettings.put( culture, localizationSettings );
	}

	public String getCachedInitializationScript()
	{
		return cachedInitializationScript;
	}

	public void setCachedInitializationScript( String cachedInitializationScript )
	{
		this.cachedInitializationScript = cachedInitializationScript;
	}

	public void render( RendererImpl renderer )
	{
		renderer.renderTemplate( this );
	}

	/**
	 * The stylesheet goes to the master page first and then to each page in collection order, so
	 * the master page must be set before this is called.
	 */
	public void associateStylesheet( CSSStyleSheet stylesheet )
	{
		masterPage.associateStylesheet( stylesheet );

		Iterator it = pages.iterator();

		while ( it.hasNext() )
		{
			TemplatePage page = (TemplatePage) it.next();
			page.associateStylesheet( stylesheet );
		}
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName( String templateName )
	{
		this.templateName = templateName;
	}

	public String getTemplateID()
	{
		return templateID;
	}

	public void setTemplateID( String templateID )
	{
		this.templateID = templateID;
	}

	public String getRevision()
	{
		return revision;
	}

	public void setRevision( String revision )
	{
		this.revision = revision;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor( String author )
	{
		this.author = author;
	}

	public String getOrganization()
	{
		return organization;
	}

	public void setOrganization( String organization )
	{
		this.organization = organization;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public String getHelpUrl()
	{
		return helpUrl;
	}

	public void setHelpUrl( String url )
	{
		if ( url == null )
			return;

		if ( url.startsWith( "www" ) )
		{
			StringBuffer sb = new StringBuffer();
			sb.append( "http://" ).append( url );
			this.helpUrl = sb.toString();
		}
		else
			this.helpUrl = url;
	}

	public TemplatePageCollection getPages()
	{
		return pages;
	}

	public TemplatePage getMasterPage()
	{
		return masterPage;
	}

	public void setMasterPage( TemplatePage masterPage )
	{
		this.masterPage = masterPage;
	}

	/**
	 * get throws a FormException when no page has the name, while findPage returns null; both
	 * match names ignoring case, as TemplatePageCollection lower-cases its keys.
	 */
	public TemplatePage getPage( String pageName )
	{
		return pages.get( pageName );
	}

	public TemplatePage getPage( int pageIndex )
	{
		return pages.get( pageIndex );
	}

	public TemplatePage findPage( String pageName )
	{
		return pages.find( pageName );
	}

	public ArrayList getTables()
	{
		return tables;
	}

	public TemplateCellCollection getCells()
	{
		return cells;
	}

	public TemplateCellCollection getPublishedCells()
	{
		return publishedCells;
	}

	public TemplateCell getCell( String cellName )
	{
		return cells.get( cellName );
	}

	public TemplateCell getCell( int cellIndex )
	{
		return cells.get( cellIndex );
	}

	public TemplateCell findCell( String cellName )
	{
		return cells.find( cellName );
	}

	public TemplateCell getTrackingCell()
	{
		return trackingCell;
	}

	public void setTrackingCell( TemplateCell trackingCell )
	{
		this.trackingCell = trackingCell;
	}

	public TemplateChoiceListCollection getChoiceLists()
	{
		return choiceLists;
	}

	public ArrayList getButtons()
	{
		return buttons;
	}

	public ArrayList getFormProperties()
	{
		return formProperties;
	}

	/**
	 * Unlike findFormProperty, this treats a missing type as an internal error, because the
	 * constructor registers the eight standard types.
	 */
	public TemplateFormProperty getFormProperty( FormPropertyType type )
	{
		TemplateFormProperty property = findFormProperty( type );

		if ( property == null )
			throw new FormException( FormExceptionType.InternalError, null );
		else
			return property;
	}

	/**
	 * Linear scan comparing enum identity that returns the first match, so a built-in property
	 * from the constructor wins over any later one of the same type.
	 */
	public TemplateFormProperty findFormProperty( FormPropertyType type )
	{
		for ( TemplateFormProperty current : (ArrayList<TemplateFormProperty>) formProperties )
			if ( current.getType() == type )
				return current;

		return null;
	}

	public ColorSetting getPaperColor()
	{
		return paperColor;
	}

	public void setPaperColor( ColorSetting paperColor )
	{
		this.paperColor = paperColor;
	}

	public ColorSetting getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor( ColorSetting backgroundColor )
	{
		this.backgroundColor = backgroundColor;
	}

	public ColorSetting getRecommendedColor()
	{
		return recommendedColor;
	}

	public void setRecommendedColor( ColorSetting recommendedColor )
	{
		this.recommendedColor = recommendedColor;
	}

	public ColorSetting getRequiredColor()
	{
		return requiredColor;
	}

	public void setRequiredColor( ColorSetting requiredColor )
	{
		this.requiredColor = requiredColor;
	}

	public QuerySettings getSubmitQuerySettings()
	{
		return submitQuerySettings;
	}

	public void setSubmitQuerySettings( QuerySettings submitQuerySettings )
	{
		this.submitQuerySettings = submitQuerySettings;
	}

	public int getDefaultWidth()
	{
		return defaultWidth;
	}

	public void setDefaultWidth( int defaultWidth )
	{
		this.defaultWidth = defaultWidth;
	}

	public int getDefaultHeight()
	{
		return defaultHeight;
	}

	public void setDefaultHeight( int defaultHeight )
	{
		this.defaultHeight = defaultHeight;
	}

	public PageOrientation getDefaultOrientation()
	{
		return defaultOrientation;
	}

	public void setDefaultOrientation( PageOrientation defaultOrientation )
	{
		this.defaultOrientation = defaultOrientation;
	}

	public boolean isAllowSave()
	{
		return allowSave;
	}

	public void setAllowSave( boolean allowSave )
	{
		this.allowSave = allowSave;
	}

	public boolean isAllowPrint()
	{
		return allowPrint;
	}

	public void setAllowPrint( boolean allowPrint )
	{
		this.allowPrint = allowPrint;
	}

	public boolean isAllowSend()
	{
		return allowSend;
	}

	public void setAllowSend( boolean allowSend )
	{
		this.allowSend = allowSend;
	}

	public boolean isAllowSubmit()
	{
		return allowSubmit;
	}

	public void setAllowSubmit( boolean allowSubmit )
	{
		this.allowSubmit = allowSubmit;
	}

	public boolean isAllowExport()
	{
		return allowExport;
	}

	public void setAllowExport( boolean allowExport )
	{
		this.allowExport = allowExport;
	}

	public int getChoiceListCount()
	{
		return choiceLists.count();
	}

	public TemplateChoiceList getChoiceList( String choiceListName )
	{
		return choiceLists.get( choiceListName );
	}

	public TemplateChoiceList getChoiceList( int choiceListIndex )
	{
		return choiceLists.get( choiceListIndex );
	}

	public TemplateChoiceList findChoiceList( String choiceListName )
	{
		return choiceLists.find( choiceListName );
	}

	public void addChoiceList( TemplateChoiceList choiceList )
	{
		choiceLists.add( choiceList );
	}

	public ArrayList getScripts()
	{
		return scripts;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public void setDataModel( DataModel dataModel )
	{
		this.dataModel = dataModel;
	}

	public void addDataField( DataField dataField )
	{
		dataModel.add( dataField );
	}

	public DataField getDataField( String dataFieldName )
	{
		return dataModel.getDataField( dataFieldName );
	}

	public int getCellCount()
	{
		return cellCount;
	}

	public void setCellCount( int cellCount )
	{
		this.cellCount = cellCount;
	}

	public String getToolbarConfiguration()
	{
		return toolbarConfiguration;
	}

	public void setToolbarConfiguration( String toolbarConfiguration )
	{
		this.toolbarConfiguration = toolbarConfiguration;
	}

	/**
	 * Scans every cell on the first call and remembers the answer: true as soon as a Signature
	 * cell's formatter has the service ID IInk, false if none does. The attempted flag is set
	 * after that first scan, so cells added later are never seen. Each Signature cell must carry a
	 * SignatureFormatter or the cast fails.
	 */
	public boolean isISignInkRequired()
	{
		if ( !isISignInkRequiredAttempted )
		{

			Iterator it = getCells().iterator();

			while ( it.hasNext() )
			{
				TemplateCell cell = (TemplateCell) it.next();

				if ( cell.getFormatType() == FormatType.Signature )
				{
					SignatureFormatter formatter = (SignatureFormatter) cell.getFormatter();

					if ( "IInk".equals( formatter.getServiceID() ) )
					{
						isISignInkRequired = true;
						break;
					}
				}
			}

			isISignInkRequiredAttempted = true;
		}
		return isISignInkRequired;
	}

	/**
	 * Set by fromUri after parsing; it is the same key under which fromUri stores the template in
	 * TemplateCache.
	 */
	private String uri = null;
	private int cellCount = 0;

	private String templateName = null;
	private String templateID = null;
	private String revision = null;
	private String author = null;
	private String organization = null;
	private String description = null;
	private String helpUrl = null;

	private TemplatePageCollection pages = new TemplatePageCollection();
	private TemplatePage masterPage = null;

	/**
	 * Template-wide cell collections. publishedCells is a separate collection that is filled on
	 * its own, and nothing in this class keeps it a subset of cells.
	 */
	private TemplateCellCollection cells = new TemplateCellCollection();
	private TemplateCellCollection publishedCells = new TemplateCellCollection();
	private TemplateCell trackingCell = null;
	private TemplateChoiceListCollection choiceLists = new TemplateChoiceListCollection();

	/**
	 * Slots for strings that callers compute and store here. This class only stores and returns
	 * them and never fills them itself.
	 */
	private String cachedFormObject = null;
	private Hashtable cachedLocalizationSettings = new Hashtable();
	private String cachedInitializationScript = null;

	private ArrayList tables = new ArrayList();
	private ArrayList buttons = new ArrayList();
	private ArrayList scripts = new ArrayList();
	/**
	 * The constructor fills this with the eight built-in properties, and findFormProperty searches
	 * it.
	 */
	private ArrayList formProperties = new ArrayList();

	private ColorSetting paperColor = null;
	private ColorSetting backgroundColor = null;
	private ColorSetting recommendedColor = null;
	private ColorSetting requiredColor = null;

	private QuerySettings submitQuerySettings = null;

	/**
	 * 612 by 792 is an 8.5 by 11 inch page at 72 units per inch. TemplatePage.getWidth and
	 * getHeight fall back to these values when a page's own size is 0, and TemplatePage.getImage
	 * derives blank image sizes from them.
	 */
	private int defaultWidth = 612; // letter portrait
	private int defaultHeight = 792; // letter portrait
	/**
	 * Default here means no template-level choice, and TemplatePage.getOrientation returns it
	 * unchanged when the page is also Default.
	 */
	private PageOrientation defaultOrientation = PageOrientation.Default;

	private DataModel dataModel = null;

	/**
	 * Saving is permitted until a setter turns it off; printing, sending, submitting and exporting
	 * start disabled.
	 */
	private boolean allowSave = true;
	private boolean allowPrint = false;
	private boolean allowSend = false;
	private boolean allowSubmit = false;
	private boolean allowExport = false;

	private String toolbarConfiguration = null;

	private static final String DefaultParameterName = "template";

	/**
	 * Memo for isISignInkRequired. The second flag records that the scan has run, so a false
	 * result is not computed again.
	 */
	private boolean isISignInkRequired = false;
	private boolean isISignInkRequiredAttempted = false;
}
