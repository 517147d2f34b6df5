package com.fentanix.eforms.core.pagesets;

import java.util.Iterator;

/**
 * Collection of pages where the order of the iteration is defined by the IPageSet
 */
public interface IPageSet
{
    /**
     * Returns an iterator over the pages in this PageSet. The elements are returned
     * in the order defined by the PageSet.
     *
     * @return an iterator over the pages in this PageSet
     */
    public Iterator iterator();
}
