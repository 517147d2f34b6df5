package com.fentanix.eforms.core.datamodel.details;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps elements in insertion order; duplicates are kept and add does not check for null.
 */
public class SignedElementCollection
{
  /**
   * Add a SignedElement to the collection.
   * 
   * @param signedElement The element to add.
   */
  public void add(SignedElement signedElement)
  {
    this.list.add(signedElement);
  }

  /**
   * Gets the signed element at the specified index.
   * 
   * @param idx The index of the element to get.
   * 
   * @return The signed element at the specified index.
   */
  public SignedElement get(int idx)
  {
    // Throws IndexOutOfBoundsException for an index outside 0 to count() minus 1.
    return (SignedElement)this.list.get(idx);
  }

  /**
   * Gets the element count.
   * 
   * @return The element count.
   */
  public int count()
  {
    return this.list.size();
  }

  /**
   * A raw iterator whose elements are SignedElement instances in insertion order.
   */
  public Iterator iterator()
  {
    return this.list.iterator();
  }

  // Data Members
  private ArrayList list = new ArrayList();
}
