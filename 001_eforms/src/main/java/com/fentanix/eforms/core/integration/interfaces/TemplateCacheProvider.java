package com.fentanix.eforms.core.integration.interfaces;

import com.fentanix.eforms.core.templatemodel.TemplateImpl;

/**
 * <p>
 * The template cache provider interface.
 * </p>
 */
public interface TemplateCacheProvider
{
   /**
    * Gets the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    * @return the cached template
    */
   TemplateImpl get(
      String templateReference);

   /**
    * Puts the template in the cache.
    * 
    * @param templateReference
    *            the cached template reference
    * @param template
    *            the template
    */
   void put(
      String templateReference,
      TemplateImpl template);

   /**
    * Removes the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    */
   void remove(
      String templateReference);

   /**
    * Touches the cached template with the specified reference.
    * 
    * @param templateReference
    *            the cached template reference
    */
   void touch(
      String templateReference);
}
