/*
 * Renders a form as an image, either into a servlet response for a named page with an optional
 * viewer, or straight into an OutputStream; getMimeType reports the output format.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import java.io.OutputStream;

public interface IImageRendererImpl
    {
    IFormImpl getForm();

    void setForm( IFormImpl form );

    String getMimeType();

    void render( javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response, String pageName, boolean displayViewer );

    void render( OutputStream out );
    }
