/*
 * Subtype of IImageRendererImpl that adds no members; FactoryImpl.createPdfImageRenderer returns
 * this type.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface IPdfImageRendererImpl
        extends IImageRendererImpl
    {
    }
