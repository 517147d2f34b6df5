package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.interfaces.DataCacheProvider;
import com.fentanix.eforms.core.integration.services.SitePreferences;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * The default data cache provider acts as a simple data cache in memory.
 * </p>
 */
public class DefaultDataCacheProvider
   implements DataCacheProvider
{
   /**
    * Constructs an instance of the data cache provider.
    */
   public DefaultDataCacheProvider()
   {
      // Starts the purge cycle at construction, so the first purge runs one purge period after the
      // provider is created.
      initialize();
   }

   /**
    * Gets the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    * @return the cached item
    */
   public Serializable get(
      final String id)
   {
      synchronized (this)
      {
         final CachedData data = (CachedData) hash.get(id);
         if (data != null)
         {
            return data.getObject();
         }
         else
         {
            return null;
         }
      }
   }

   /**
    * Puts the data in the cache and gets the unique ID used by the cache to identify the item.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item (caller's input value, null on first use)
    * @param object
    *            the data
    * @return the unique ID used by the cache to identify the item
    */
   public String put(
      String id,
      final Serializable object)
   {
      synchronized (this)
      {
         // A null id means first use, so a new numeric id is issued, e.g. "0", then "1", "2" and
         // so on.
         if (id == null)
         {
            id = Integer.toString(nextID++);
            hash.put(id, new CachedData(object));
         }
         else
         {
            CachedData data = (CachedData) hash.get(id);
            // An unknown caller-supplied id, such as one already purged, is stored again under
            // that same id rather than given a new one.
            if (data == null)
            {
               hash.put(id, new CachedData(object));
            }
            else
            {
               // Updating an existing entry also pushes its expiry time forward.
               data.update(object);
            }
         }
         return id;
      }
   }

   /**
    * Removes the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    */
   public void remove(
      final String id)
   {
      synchronized (this)
      {
         hash.remove(id);
      }
   }

   /**
    * Touches the cached item with the specified ID.
    * 
    * @param id
    *            the unique ID used by the cache to identify the item
    */
   public void touch(
      final String id)
   {
      synchronized (this)
      {
         final CachedData data = (CachedData) hash.get(id);
         if (data == null)
         {
            // Unlike get, which returns null, touching a missing or purged item throws a cache
            // error.
            throw new FormException(
               FormExceptionType.CacheError,
               UserContext.getString(
                  "DefaultDataCacheProvider.touch.itemMissing",
                  "The item with cache id \"{0}\" is missing from the data cache.",
                  id));
         }
         else
         {
            data.touch();
         }
      }
   }

   /**
    * Initializes the data cache.
    */
   protected void initialize()
   {
      scheduleNextPurge();
   }

   /**
    * Purges the cache.
    */
   final void purge()
   {
      synchronized (this)
      {
         try
         {
            // Remove all stale data from the hash
            final long time = new Date().getTime();
            // Removal goes through the iterator so entries can be dropped mid-loop without a
            // ConcurrentModificationException.
            for (final Iterator iterator = hash.keySet().iterator(); iterator.hasNext();)
            {
               final Object key = iterator.next();
               final CachedData data = (CachedData) hash.get(key);
               // Stale only once the expiry time is strictly before now; an item expiring exactly
               // now survives this pass.
               if (data.isStale(time))
               {
                  iterator.remove();
               }
            }
         }
         catch (final Throwable e)
         {
            // Failures are printed and swallowed so the next purge below is still scheduled.
            e.printStackTrace();
         }
      }

      // Set up the next timer
      scheduleNextPurge();
   }

   /**
    * Sets the data cache purge timer for the next purge.
    */
   private void scheduleNextPurge()
   {
      // Run the timer on a daemon thread
      final Timer timer = new Timer(true);

      // Handle the timer using an anonymous class
      timer.schedule(new TimerTask()
      {
         // Each purge schedules the next on a new daemon timer, so purging repeats for the life of
         // the JVM without keeping it alive, and the period is reread each time.
         @Override
         public void run()
         {
            purge();
         }
      }, SitePreferences.getDataCachePurgePeriod());
   }

   // Members
   private Hashtable hash = new Hashtable();
   /**
    * Static, so issued ids are unique across all instances of this class, not per cache.
    */
   private static int nextID = 0;

   /**
    * Represents a cached object.
    */
   private class CachedData
   {
      /**
       * Constructs an instance of the cached object.
       */
      public CachedData(
         final Serializable object)
      {
         this.object = object;
         touch();
      }

      /**
       * Gets the object from the cache.
       * 
       * @return the object from the cache
       */
      public Serializable getObject()
      {
         return object;
      }

      /**
       * Updates the object in the cache.
       * 
       * @param object
       *            the object
       */
      public void update(
         final Serializable object)
      {
         this.object = object;
         touch();
      }

      /**
       * Touches the object in the cache.
       */
      public void touch()
      {
         // Expiry counts from the last touch: touched at time T with a 600000 ms interval, the
         // item is stale after T + 600000.
         staleWhen = new Date().getTime() + SitePreferences.getDataCacheExpirationInterval();
      }

      /**
       * Determines if the object in the cache is stale.
       * 
       * @param time
       *            the comparison time
       * @return true, if the object in the cache is stale; false, otherwise
       */
      public boolean isStale(
         final long time)
      {
         return staleWhen < time;
      }

      // Members
      private Serializable object;
      private long staleWhen;
   }
}
