package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IChoiceListCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;

import java.util.Iterator;

/**
 * Read-only view of a form's choice lists. Every element is wrapped through the owning form before
 * it is returned, including by the iterator.
 */
public class ChoiceListCollection
{
  /**
   * Returns the choice list collection's underlying implementation object.
   */
  IChoiceListCollectionImpl getChoiceListCollection() { return choiceLists; }
  
  /**
   * Returns the form where this choice list collection resides.
   */
  public Form getForm() { return form; }
  
  /**
   * Returns the choice list specified by the index passed in.
   */
  public ChoiceList get(int index)
  {
    return form.getChoiceListWrapper(choiceLists.get(index));
  }
  
  /**
   * Returns the choice list with the specified name.
   */
  public ChoiceList get(String name)
  {
    return form.getChoiceListWrapper(choiceLists.get(name));
  }

  /**
   * Returns the first choice list with the specified name or null if it is not found.
   */
  public ChoiceList find(String name)
  {
    return form.getChoiceListWrapper(choiceLists.find(name));
  }

  /**
   * Returns the number of choice lists in the collection.
   */
  public int count()
  {
    return choiceLists.count();
  }
  
  /**
   * Returns an iterator over the choice lists in the collection.
   */
  public Iterator iterator()
  {
    return new ChoiceListCollectionIterator(choiceLists.iterator());
  }
  
  
  /////////////////////////////////////////////////////////////////
  // Protected members
  /////////////////////////////////////////////////////////////////

  ChoiceListCollection(Form form, IChoiceListCollectionImpl choiceLists)
  {
    // The form is kept so that every returned element is wrapped through it.
    this.form = form;
    this.choiceLists = choiceLists;
  }
  
  
  /////////////////////////////////////////////////////////////////
  // Private members
  /////////////////////////////////////////////////////////////////
  
  private Form form;
  private IChoiceListCollectionImpl choiceLists;

  private class ChoiceListCollectionIterator implements Iterator
  {
    public ChoiceListCollectionIterator(Iterator it)
    {
      this.it = it;
    }
    
    public boolean hasNext()
    {
      return it.hasNext();
    }
    
    public Object next()
    {
      // Elements of the underlying iterator must be IChoiceListImpl objects; anything else fails
      // with ClassCastException.
      return form.getChoiceListWrapper((IChoiceListImpl)it.next());
    }
    
    public void remove()
    {
      // Removal is not supported, so the collection cannot be changed through its iterator.
      throw new UnsupportedOperationException();
    }
    
    private Iterator it;
  }
}
