/*
 * API wrapper for one form page that pairs the owning Form with an IPageImpl. Simple properties
 * delegate straight to the implementation. Cell access goes through form.getCellWrapper, so Cell
 * wrappers come from the form rather than being created here. The full and published cell
 * collections are built lazily and cached per Page.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;

public class Page
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  Page(Form form, IPageImpl page)
  {
    // The form is kept because both the cell collections and the single-cell lookups need it to
    // obtain wrappers.
    this.form = form;
    this.page = page;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  IPageImpl getPage()
  {
    return page;
  }


  public Form getForm()
  {
    return form;
  }


  public String getName()
  {
    return page.getName();
  }


  public String getLabel()
  {
    return page.getLabel();
  }


  public String getDescription()
  {
    return page.getDescription();
  }


  public boolean isTabVisible()
  {
    return page.isTabVisible();
  }


  public void setTabVisible(boolean tabVisible)
  {
    page.setTabVisible(tabVisible);
  }


  public boolean isAccessible()
  {
    return page.isAccessible();
  }


  public void setAccessible(boolean accessible)
  {
    page.setAccessible(accessible);
  }


  public boolean isPrintable()
  {
    return page.isPrintable();
  }


  public void setPrintable(boolean printable)
  {
    page.setPrintable(printable);
  }


  public CellCollection getCells()
  {
    // Built on first call and reused, so later calls return the same CellCollection object.
    if (cells == null)
      cells = new CellCollection(form, page.getCells());

    return cells;
  }


  public CellCollection getPublishedCells()
  {
    // Cached separately from getCells, so the published and full collections are independent
    // objects.
    if (publishedCells == null)
      publishedCells = new CellCollection(form, page.getPublishedCells());

    return publishedCells;
  }


  public Cell getCell(int index)
  {
    // Reads the implementation's cells directly rather than the cached CellCollection, so it works
    // even if getCells was never called.
    return form.getCellWrapper(page.getCells().get(index));
  }


  public Cell getCell(String cellName)
  {
    return form.getCellWrapper(page.getCells().get(cellName));
  }


  public Cell findCell(String cellName)
  {
    // Calls find instead of get on the implementation's cells; the result is wrapped the same way.
    return form.getCellWrapper(page.getCells().find(cellName));
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  private Form form;
  private IPageImpl page;
  /**
   * Null until the first getCells call.
   */
  private CellCollection cells = null;
  private CellCollection publishedCells = null;
}
