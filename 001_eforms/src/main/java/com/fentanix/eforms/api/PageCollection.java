/*
 * API view over an IPageCollectionImpl that belongs to a Form. Lookups by index or by name, and
 * iteration, all pass each IPageImpl through form.getPageWrapper, so callers see Page objects
 * rather than implementation pages. The inner iterator is read-only and wraps one page per next()
 * call.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IPageCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;

import java.util.Iterator;

public class PageCollection
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  PageCollection(Form form, IPageCollectionImpl pages)
  {
    this.form = form;
    this.pages = pages;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  IPageCollectionImpl getPageCollection()
  {
    return pages;
  }


  public Form getForm()
  {
    return form;
  }


  public Page get(int pageIndex)
  {
    // Whatever the implementation returns for the index is wrapped through the owning form.
    return form.getPageWrapper(pages.get(pageIndex));
  }


  public Page get(String pageName)
  {
    return form.getPageWrapper(pages.get(pageName));
  }


  public Page find(String pageName)
  {
    // Calls find rather than get on the implementation; the result is wrapped the same way.
    return form.getPageWrapper(pages.find(pageName));
  }


  public int count()
  {
    // The count comes from the implementation, not from iterating.
    return pages.count();
  }


  public Iterator iterator()
  {
    // Each call returns a new iterator over a fresh implementation iterator.
    return new PageCollectionIterator(pages.iterator());
  }


  ////////////////////////////////////////////////////////////////////////////
  // PageCollectionIterator Class
  ////////////////////////////////////////////////////////////////////////////

  private class PageCollectionIterator implements Iterator
  {
    public PageCollectionIterator(Iterator it)
    {
      this.it = it;
    }


    public boolean hasNext()
    {
      return it.hasNext();
    }


    public Object next()
    {
      // Each element is cast to IPageImpl, so an element of any other type throws
      // ClassCastException.
      return form.getPageWrapper((IPageImpl)it.next());
    }


    public void remove()
    {
      // Removal is refused, so pages cannot be dropped through this view.
      throw new UnsupportedOperationException();
    }


    private Iterator it;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  private Form form;
  private IPageCollectionImpl pages;
}
