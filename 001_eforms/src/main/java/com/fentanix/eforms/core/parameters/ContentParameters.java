package com.fentanix.eforms.core.parameters;

/**
 * Helper class for calling getContent with optional parameters.
 * Allows to override the getContent default settings.
 * For all other option settings the getContent's defaults values are kept.
 */
public class ContentParameters {

	//page numbers
	private String pages = null;

	/** Page part numbers */
	private String parts;

	/** Indicates whether templates returned by this method should include the pages that are currently hidden.*/
	private boolean includeHiddenPages = false;

	/** Indicates whether templates returned by this method should include objects that are currently hidden.*/
	private boolean includeHiddenObjects = false;

	/** Indicates whether templates returned by this method should include notice pages used to indicate overflow.*/
	private boolean includeOverflowPages = true;

	/** Indicates whether templates returned by this method should include template's information.*/
	private boolean includeTemplate = true;

	/** Indicates whether templates returned by this method should include data.*/
	private boolean includeData = true;

	
	/**
	 * Keeps every default: no pages or parts, hidden pages and hidden objects excluded, and
	 * overflow notice pages, template and data included.
	 */
	public ContentParameters() {
		super();
	}

	/**
	 *  Constructor 
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 */
	public ContentParameters(boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages) {
		// includeTemplate and includeData stay true, and pages and parts stay null.
		super();
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
	}

	/**
	 *  Constructor 
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 * @param includeTemplate
	 * @param includeData
	 */
	public ContentParameters(boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages,
			boolean includeTemplate, boolean includeData) {
		// The five booleans are positional and of the same type, so swapped arguments still
		// compile. Keep the order: hidden pages, hidden objects, overflow pages, template, data.
		super();
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
		this.includeTemplate = includeTemplate;
		this.includeData = includeData;
	}

	/**
	 *  Constructor 
	 * @param pages
	 */
	public ContentParameters(String pages) {
		// Only pages is set; all flags keep their defaults.
		super();
		this.pages = pages;
	}

	/**
	 *  Constructor 
	 * @param pages
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 */
	public ContentParameters(String pages, boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages) {
		super();
		this.pages = pages;
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
	}

	/**
	 *  Constructor 
	 * @param pages
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 * @param includeTemplate
	 * @param includeData
	 */
	public ContentParameters(String pages, boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages,
			boolean includeTemplate, boolean includeData) {
		super();
		this.pages = pages;
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
		this.includeTemplate = includeTemplate;
		this.includeData = includeData;
	}
	
	/**
	 *  Constructor 
	 * @param pages
	 * @param parts
	 */
	public ContentParameters(String pages, String parts) {
		// parts has no initializer, so every constructor that omits it leaves it null, as with
		// pages.
		super();
		this.pages = pages;
		this.parts = parts;
	}
	
	/**
	 *  Constructor 
	 * @param pages
	 * @param parts
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 */
	public ContentParameters(String pages, String parts, boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages) {
		super();
		this.pages = pages;
		this.parts = parts;
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
	}

	/**
	 *  Constructor 
	 * @param pages
	 * @param parts
	 * @param includeHiddenPages
	 * @param includeHiddenObjects
	 * @param includeOverflowPages
	 * @param includeTemplate
	 * @param includeData
	 */
	public ContentParameters(String pages, String parts, boolean includeHiddenPages,
			boolean includeHiddenObjects, boolean includeOverflowPages,
			boolean includeTemplate, boolean includeData) {
		super();
		this.pages = pages;
		this.parts = parts;
		this.includeHiddenPages = includeHiddenPages;
		this.includeHiddenObjects = includeHiddenObjects;
		this.includeOverflowPages = includeOverflowPages;
		this.includeTemplate = includeTemplate;
		this.includeData = includeData;
	}
	
	/**
	 * Getters and setters do no validation or parsing. pages and parts are held as the raw strings
	 * given, null included.
	 */
	public String getPages() {
		return pages;
	}
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getParts() {
		return parts;
	}
	public void setParts(String parts) {
		this.parts = parts;
	}
	public boolean isIncludeHiddenPages() {
		return includeHiddenPages;
	}
	public void setIncludeHiddenPages(boolean includeHiddenPages) {
		this.includeHiddenPages = includeHiddenPages;
	}
	public boolean isIncludeHiddenObjects() {
		return includeHiddenObjects;
	}
	public void setIncludeHiddenObjects(boolean includeHiddenObjects) {
		this.includeHiddenObjects = includeHiddenObjects;
	}
	public boolean isIncludeOverflowPages() {
		return includeOverflowPages;
	}
	/**
	 * The default is true, so overflow notice pages are included unless this is turned off.
	 */
	public void setIncludeOverflowPages(boolean includeOverflowPages) {
		this.includeOverflowPages = includeOverflowPages;
	}
	public boolean isIncludeTemplate() {
		return includeTemplate;
	}
	public void setIncludeTemplate(boolean includeTemplate) {
		this.includeTemplate = includeTemplate;
	}
	public boolean isIncludeData() {
		return includeData;
	}
	public void setIncludeData(boolean includeData) {
		this.includeData = includeData;
	}
		
	
}
