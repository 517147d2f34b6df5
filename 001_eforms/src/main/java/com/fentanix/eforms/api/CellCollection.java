package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.ICellCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;

import java.util.Iterator;

/**
 * Read-only view of a form's cells. Every implementation cell is wrapped through the owning form
 * before it is returned, including by the iterator.
 */
public class CellCollection
{
  /**
   * Returns the cell collection's underlying implementation object.
   */
  ICellCollectionImpl getCellCollection() { return cells; }
  
  /**
   * Returns the form containing this cell collection.
   */
  public Form getForm() { return form; }
  
  /**
   * Returns the cell at the specified index.
   */
  public Cell get(int index)
  {
    return form.getCellWrapper(cells.get(index));
  }
  
  /**
   * Returns the cell with the specified name.
   */
  public Cell get(String name)
  {
    return form.getCellWrapper(cells.get(name));
  }

  /**
   * Returns the first cell with the specified name or null if it is not found.
   */
  public Cell find(String name)
  {
    return form.getCellWrapper(cells.find(name));
    
  }
  
  /**
   * Returns the number of cells in the collection.
   */
  public int count()
  {
    return cells.count();
  }
  
  /**
   * Returns an iterator over the cells in the collection.
   */
  public Iterator iterator()
  {
    return new CellCollectionIterator(cells.iterator());
  }
  
  
  ///////////////////////////////////
  // Private members
  ///////////////////////////////////
  
  CellCollection(Form form, ICellCollectionImpl cells)
  {
    this.form = form;
    this.cells = cells;
  }
  
  private Form form;
  private ICellCollectionImpl cells = null;
  
  private class CellCollectionIterator implements Iterator
  {
    public CellCollectionIterator(Iterator it)
    {
      this.it = it;
    }
    
    public boolean hasNext()
    {
      return it.hasNext();
    }
    
    public Object next()
    {
      Object c = it.next();
      // The underlying iterator must yield ICellImpl objects; anything else fails with
      // ClassCastException.
      return form.getCellWrapper((ICellImpl)c);
    }
    
    public void remove()
    {
      // Removal is not supported, so the collection cannot be changed through its iterator.
      throw new UnsupportedOperationException();
    }
    
    private Iterator it;
  }
}
