/*
 * Exposes only a template's URI; FactoryImpl builds templates from a URI or a request parameter.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface ITemplateImpl
    {
    String getUri();
    }
