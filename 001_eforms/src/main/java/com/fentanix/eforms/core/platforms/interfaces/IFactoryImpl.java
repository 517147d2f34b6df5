/*
 * Per-platform factory contract for forms, templates, data, renderers and HTML callback handling.
 * PlatformImpl.getFactory creates the class named by a platform's factory class name through
 * Class.newInstance and casts it to this type, so each implementation needs a public no-argument
 * constructor.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IFactoryImpl
    {
    IFormImpl createForm( ITemplateImpl template );

    ITemplateImpl createTemplate( String uri );

    IDataImpl createData();

    IDataImpl createData( String uri );

    IDataImpl createData( InputStream is );

    IHtmlFormRendererImpl createHtmlFormRenderer( IFormImpl form );

    IPdfImageRendererImpl createPdfImageRenderer( IFormImpl form );

    ITiffImageRendererImpl createTiffImageRenderer( IFormImpl form );

    IPrintRendererImpl createPrintRenderer( IFormImpl form );

    void handleCallback( HttpServletRequest request, HttpServletResponse response );

    void handleCallbackException( Throwable t, HttpServletRequest request, HttpServletResponse response );
    }
