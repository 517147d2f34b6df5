package com.fentanix.eforms.core.pagesets;

import com.fentanix.eforms.core.templatemodel.TemplatePage;

/**
 * Holds a TemplatePage, a part of it and an overflow count.
 */
public class PagePartOverflow
{
    /**
     * The page of interest
     */
    private TemplatePage page;
    
    /**
     * The part of interest
     */
    private int part;
    
    /**
     * The overflow count of the page or part
     */
    private int overflowCount;
    
    /**
     * Constructs the page-part structure
     */
    public PagePartOverflow(TemplatePage page,int part,int overflowCount)
    {
        // All three values are set only here. With no setters, an instance does not change after
        // construction.
        this.page = page;
        this.part = part;
        this.overflowCount = overflowCount;
    }
    
    /**
     * Gets the page of interest
     */
    public TemplatePage getPage()
    {
        return page;
    }
    
    /**
     * Gets the part of interest
     */
    public int getPart()
    {
        return part;
    }
    
    /**
     * Gets the overflow count of the page or part
     */
    public int getOverflowCount()
    {
        return overflowCount;
    }
}
