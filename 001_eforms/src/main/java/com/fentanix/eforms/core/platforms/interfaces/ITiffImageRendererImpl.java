/*
 * Image renderer that adds resolution and TIFF compression type settings, held on the renderer
 * next to the two inherited render methods.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import com.fentanix.eforms.api.TiffCompressionType;

public interface ITiffImageRendererImpl
        extends IImageRendererImpl
    {
    int getResolution();

    void setResolution( int resolution );

    TiffCompressionType getCompressionType();

    void setCompressionType( TiffCompressionType compressionType );
    }
