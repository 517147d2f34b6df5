package com.fentanix.eforms.core.integration.providers;

import com.fentanix.eforms.core.integration.interfaces.TemplateCacheProvider;
import com.fentanix.eforms.core.integration.services.SitePreferences;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplatePage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * The default template cache provider acts as an LRU cache in memory.
 * </p>
 */
public class DefaultTemplateCacheProvider
   implements TemplateCacheProvider
{
   /**
    * Constructs an instance of the template cache provider.
    */
   public DefaultTemplateCacheProvider()
   {
      initialize();
   }

   /**
    * Gets the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    * @return the cached template
    */
   public TemplateImpl get(
      final String templateReference)
   {
      synchronized (this)
      {
         TemplateImpl template = null;
         // The list is kept ordered from least to most recently used; lookup is a linear scan over
         // it.
         final CachedTemplate cachedTemplate = find(templateReference);
         if (cachedTemplate != null)
         {
            // Moving the entry to the end keeps that order, which purge relies on when it evicts
            // from the front.
            cachedTemplate.touch();
            list.remove(cachedTemplate);
            list.add(cachedTemplate);
            template = cachedTemplate.getTemplate();
         }
         return template;
      }
   }

   /**
    * Puts the template in the cache.
    * 
    * @param templateReference
    *            the cached template reference
    * @param template
    *            the template
    */
   public void put(
      final String templateReference,
      final TemplateImpl template)
   {
      synchronized (this)
      {
         // Remove the template if it is in the list (it must be replaced)
         final CachedTemplate cachedTemplate = find(templateReference);
         // The old entry's size is subtracted first so currentSize counts each reference only
         // once.
         if (cachedTemplate != null)
         {
            list.remove(cachedTemplate);
            currentSize -= cachedTemplate.getMemoryRequired();
         }

         // Add the template to the end of the list
         final CachedTemplate newCachedTemplate = new CachedTemplate(
            templateReference,
            template);
         list.add(newCachedTemplate);
         // put never evicts; the size limit is applied only at the next purge, so the cache can
         // exceed it until then.
         currentSize += newCachedTemplate.getMemoryRequired();
      }
   }

   /**
    * Removes the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    */
   public void remove(
      final String templateReference)
   {
      synchronized (this)
      {
         final CachedTemplate cachedTemplate = find(templateReference);
         // An unknown reference is ignored here and in touch, unlike the data cache, whose touch
         // throws.
         if (cachedTemplate != null)
         {
            list.remove(cachedTemplate);
            currentSize -= cachedTemplate.getMemoryRequired();
         }
      }
   }

   /**
    * Touches the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    */
   public void touch(
      final String templateReference)
   {
      synchronized (this)
      {
         final CachedTemplate cachedTemplate = find(templateReference);
         if (cachedTemplate != null)
         {
            cachedTemplate.touch();
            list.remove(cachedTemplate);
            list.add(cachedTemplate);
         }
      }
   }

   /**
    * Finds the cached template in the cache.
    * 
    * @param templateReference
    *            the cached template reference
    * @return the cached template, or null if it does not exist in the cache
    */
   private CachedTemplate find(
      final String templateReference)
   {
      for (final Iterator iterator = list.iterator(); iterator.hasNext();)
      {
         final CachedTemplate cachedTemplate = (CachedTemplate) iterator.next();
         // equals is called on the stored reference, so a null argument matches nothing.
         if (cachedTemplate.getTemplateReference().equals(templateReference))
         {
            return cachedTemplate;
         }
      }
      return null;
   }

   /**
    * Initializes the template cache.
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
         // Remove all stale templates from the list, or remove as many as we
         // must to get the cache under the specified maximum size
         final long time = new Date().getTime();
         // Works from the front and stops at the first entry that is neither stale nor needed to
         // shrink the cache, so stale entries behind a fresh one wait for a later purge.
         while (list.size() > 0)
         {
            final CachedTemplate cachedTemplate = (CachedTemplate) list.get(0);
            // The maximum is compared with the summed memory estimates, not with the number of
            // cached templates.
            if (cachedTemplate.isStale(time) || (currentSize > SitePreferences.getTemplateCacheMaxSize()))
            {
               list.remove(0);
               currentSize -= cachedTemplate.getMemoryRequired();
            }
            else
            {
               break;
            }
         }
      }

      // Set up the next timer
      scheduleNextPurge();
   }

   /**
    * Sets the template cache purge timer for the next purge.
    */
   private void scheduleNextPurge()
   {
      // Run the timer on a daemon thread
      final Timer timer = new Timer(true);

      // Handle the timer using an anonymous class
      timer.schedule(new TimerTask()
      {
         // Each purge schedules the next on a new daemon timer, rereading the purge period each
         // time.
         @Override
         public void run()
         {
            purge();
         }
      }, SitePreferences.getTemplateCachePurgePeriod());
   }

   // Members
   private ArrayList list = new ArrayList();
   private long currentSize = 0L;
   /**
    * Estimated bytes per template object; e.g. a master page with 10 objects plus two pages of 20
    * gives 50 × 1024 = 51200.
    */
   private static long averageMemoryPerObject = 1024;

   /**
    * Represents a cached template.
    */
   private class CachedTemplate
   {
      /**
       * Constructs an instance of the cached template.
       */
      public CachedTemplate(
         final String templateReference,
         final TemplateImpl template)
      {
         this.templateReference = templateReference;
         this.template = template;
         touch();
      }

      /**
       * Gets the template reference.
       * 
       * @return the template reference
       */
      public String getTemplateReference()
      {
         return templateReference;
      }

      /**
       * Gets the cached template.
       * 
       * @return the cached template
       */
      public TemplateImpl getTemplate()
      {
         return template;
      }

      /**
       * Returns the memory required for the template.
       * 
       * @return the memory required for the template
       */
      public long getMemoryRequired()
      {
         // Zero means not yet computed; the estimate is then kept, so remove and purge subtract
         // exactly what put added.
         if (memoryRequired == 0)
         {
            int objectCount = template.getMasterPage().getObjects().size();
            for (Iterator iterator = template.getPages().iterator(); iterator.hasNext();)
            {
               final TemplatePage page = (TemplatePage) iterator.next();
               objectCount += page.getObjects().size();
            }

            memoryRequired = objectCount * averageMemoryPerObject;
         }
         return memoryRequired;
      }

      /**
       * Touches the cached template.
       */
      public void touch()
      {
         // Expiry counts from the last touch, using the interval read at that moment.
         staleWhen = new Date().getTime() + SitePreferences.getTemplateCacheExpirationInterval();
      }

      /**
       * Determines if the cached template is stale.
       * 
       * @param time
       *            the comparison time
       * @return true, if the cached template is stale; false, otherwise
       */
      public boolean isStale(
         final long time)
      {
         return staleWhen < time;
      }

      // Variables
      private String templateReference;
      private TemplateImpl template;
      private long memoryRequired = 0L;
      private long staleWhen;
   }
}
