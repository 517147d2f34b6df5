/*
 * Renders one form, which setForm can replace, into a servlet response.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface IFormRendererImpl
    {
    IFormImpl getForm();

    void setForm( IFormImpl form );

    void render( javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response );
    }
