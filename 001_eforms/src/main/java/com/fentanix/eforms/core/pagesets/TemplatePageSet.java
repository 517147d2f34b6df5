package com.fentanix.eforms.core.pagesets;

import com.fentanix.eforms.core.templatemodel.TemplateImpl;

import java.util.Iterator;

/**
 * Instances of this subclass of IPageSet simply return pages from TemplateImpl. 
 */
public class TemplatePageSet implements IPageSet
{
    /**
     * The parent template
     */
    private TemplateImpl template;

	/**
	 * Creates the page set.
	 */
	public TemplatePageSet(TemplateImpl template)
	{
	    this.template = template;
	}
	
    /**
     * Return an Iterator to the pages in this PageSet.
     *
     * @return the iterator
     */
	public Iterator iterator()
	{
		// Pages come in the template's own order. The page collection is read on each call rather
		// than cached here.
		return template.getPages().iterator();
	}
}
