package com.fentanix.eforms.core.integration.interfaces;

import java.io.Serializable;

/**
 * <p>
 * The data cache provider interface.
 * </p>
 */
public interface DataCacheProvider
{
   /**
    * Gets the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    * @return the cached item
    */
   Serializable get(
      String id);

   /**
    * Puts the data in the cache and gets the unique ID used by the cache to identify the item.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item (caller's input value, null on first use)
    * @param object
    *            the data
    * @return the unique ID used by the cache to identify the item
    */
   String put(
      String id,
      Serializable object);

   /**
    * Removes the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    */
   void remove(
      String id);

   /**
    * Touches the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    */
   void touch(
      String id);
}
