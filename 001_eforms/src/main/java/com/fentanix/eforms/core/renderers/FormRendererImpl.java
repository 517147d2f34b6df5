package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.http.Browser;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.http.UrlBuilder;
import com.fentanix.eforms.core.platforms.interfaces.IFormRendererImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements form renderers that can be invoked to output each document
 * to the requesting browser separately.
 */
public abstract class FormRendererImpl extends RendererImpl
							  		   implements IFormRendererImpl
{

/**
 * Constructs <code>FormRendererImpl</code> instances.
 */
	public FormRendererImpl()
	{
	}

/**
 * Constructs <code>FormRendererImpl</code> instances.
 *
 * @param form form that is to be rendered with this renderer; for
 *             renderers that handle only a single form, this parameter
 *             can be <code>null</code> if the form is passed to the
 *             implementation's <i>render</i> method
 */
	public FormRendererImpl( FormImpl form )
	{
		super( form );
	}

/**
 * Renders the document with this renderer, using the source data specified
 * in the request object.
 *
 * @param request  object describing the source of the data for rendering
 * @param response object to which the rendered data is to be written
 */
	public void render( HttpServletRequest request,
					    HttpServletResponse response )
	{
		Browser browser = new Browser( request );
		UrlBuilder urlBuilder = new UrlBuilder( request );
		ResponseBuilder responseBuilder = new ResponseBuilder();

		// Output is collected in the ResponseBuilder and copied to the servlet response only after
		// rendering returns, so an exception during rendering leaves the response unwritten.
		render( browser, urlBuilder, responseBuilder );

		responseBuilder.writeTo( response );
	}

/**
 * Renders the document with this renderer.
 *
 * @param browser         browser object that identifies the requesting
 *                        browser and data received from it
 * @param urlBuilder      object defining the ways to render URLs
 * @param responseBuilder object to which the rendered data is to be written
 */
	public void render( Browser browser,
					    UrlBuilder urlBuilder,
					    ResponseBuilder responseBuilder )
	{
		// Stored in fields so the single-argument render can read them. They stay set after the
		// call and are replaced by the next one.
		this.browser = browser;
		this.urlBuilder = urlBuilder;

		render( responseBuilder );
	}

	protected Browser browser = null;
	protected UrlBuilder urlBuilder = null;
}
