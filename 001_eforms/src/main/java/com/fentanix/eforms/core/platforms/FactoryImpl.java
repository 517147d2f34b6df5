/*
 * Creates the concrete form, template, data and renderer objects for one platform and forwards
 * HTML callback requests to HtmlFormRendererImpl. Each method is a one-line hand-off to a
 * constructor or static builder of a concrete class, so the factory itself keeps no state.
 * Arguments typed by interface are cast to the concrete class before the hand-off, so they must be
 * instances of that class, such as objects made by this factory. PlatformImpl.getFactory can load
 * a factory by class name, which relies on the public no-argument constructor.
 */
package com.fentanix.eforms.core.platforms;

import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFactoryImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IHtmlFormRendererImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPdfImageRendererImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPrintRendererImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITemplateImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITiffImageRendererImpl;
import com.fentanix.eforms.core.renderers.HtmlFormRendererImpl;
import com.fentanix.eforms.core.renderers.PdfImageRendererImpl;
import com.fentanix.eforms.core.renderers.PrintRendererImpl;
import com.fentanix.eforms.core.renderers.TiffImageRendererImpl;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;

public class FactoryImpl implements IFactoryImpl
    {
    /**
     * Kept public with no arguments because PlatformImpl.getFactory instantiates factories through
     * Class.newInstance, which needs such a constructor.
     */
    public FactoryImpl()
        {
        super();
        }

    /**
     * template must be a TemplateImpl; any other ITemplateImpl makes the cast throw
     * ClassCastException before a form is built.
     */
    public IFormImpl createForm( ITemplateImpl template )
        {
        return new FormImpl((TemplateImpl) template);
        }

    /**
     * The request-based builders are not declared on IFactoryImpl, so a caller holding only the
     * interface has to cast to this class to reach them.
     */
    public IFormImpl createForm( javax.servlet.http.HttpServletRequest request )
        {
        return FormImpl.fromRequest(request);
        }

    /**
     * Adds requestType, then idPrefix in the next overload, passing each unchanged to the matching
     * FormImpl.fromRequest overload.
     */
    public IFormImpl createForm( javax.servlet.http.HttpServletRequest request, String requestType )
        {
        return FormImpl.fromRequest(request,requestType);
        }

    public IFormImpl createForm( javax.servlet.http.HttpServletRequest request, String requestType, String idPrefix )
        {
        return FormImpl.fromRequest(request,requestType,idPrefix);
        }

    public ITemplateImpl createTemplate( String uri )
        {
        return TemplateImpl.fromUri(uri);
        }

    /**
     * paramName is passed straight to TemplateImpl.fromRequest together with the request.
     */
    public ITemplateImpl createTemplate( javax.servlet.http.HttpServletRequest request, String paramName )
        {
        return TemplateImpl.fromRequest(request,paramName);
        }

    public IDataImpl createData()
        {
        return new DataImpl();
        }

    public IDataImpl createData( String uri )
        {
        return DataImpl.fromUri(uri);
        }

    public IDataImpl createData( java.io.InputStream is )
        {
        return DataImpl.fromInputStream(is);
        }

    /**
     * Like createForm, the template is cast to TemplateImpl, so a template from another
     * implementation fails with ClassCastException.
     */
    public IDataImpl createData( javax.servlet.http.HttpServletRequest request, ITemplateImpl template )
        {
        return DataImpl.fromRequest(request,(TemplateImpl) template);
        }

    public IDataImpl createData( javax.servlet.http.HttpServletRequest request, String paramName )
        {
        return DataImpl.fromRequest(request,paramName);
        }

    /**
     * Has its own name rather than being another createData overload; the cast template and
     * idPrefix go unchanged to DataImpl.fromUrlEncodedRequest.
     */
    public IDataImpl createDataFromUrlEncodedRequest( javax.servlet.http.HttpServletRequest request, ITemplateImpl template, String idPrefix )
        {
        return DataImpl.fromUrlEncodedRequest(request,(TemplateImpl) template,idPrefix);
        }

    /**
     * Each renderer builder casts form to FormImpl, so form must be a FormImpl instance, such as
     * one returned by createForm here.
     */
    public IHtmlFormRendererImpl createHtmlFormRenderer( IFormImpl form )
        {
        return new HtmlFormRendererImpl((FormImpl) form);
        }

    public IPdfImageRendererImpl createPdfImageRenderer( IFormImpl form )
        {
        return new PdfImageRendererImpl((FormImpl) form);
        }

    public ITiffImageRendererImpl createTiffImageRenderer( IFormImpl form )
        {
        return new TiffImageRendererImpl((FormImpl) form);
        }

    public IPrintRendererImpl createPrintRenderer( IFormImpl form )
        {
        return new PrintRendererImpl((FormImpl) form);
        }

    /**
     * Static hand-off: handling a callback needs no renderer instance, and nothing thrown by the
     * handler is caught here.
     */
    public void handleCallback( javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response )
        {
        HtmlFormRendererImpl.handleCallback(request,response);
        }

    /**
     * Passes the throwable with the request and response to the static exception handler of
     * HtmlFormRendererImpl.
     */
    public void handleCallbackException( Throwable throwable, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response )
        {
        HtmlFormRendererImpl.handleCallbackException(throwable,request,response);
        }

    }
