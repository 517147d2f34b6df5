package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.http.Browser;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.platforms.interfaces.IImageRendererImpl;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements graphic form renderers that output each document either to
 * the requesting browser or to a provided stream.
 */
public abstract class ImageRendererImpl extends GraphicRendererImpl
							  		    implements IImageRendererImpl
{

/**
 * Constructs <code>ImageRendererImpl</code> instances.
 *
 * @param mimeType MIME type of the content this renderer generates
 */
	public ImageRendererImpl( String mimeType )
	{
		this( null, mimeType );
	}

/**
 * Constructs <code>ImageRendererImpl</code> instances.
 *
 * @param form     form that is to be rendered with this renderer; for
 *                 renderers that handle only a single form, this parameter
 *                 can be <code>null</code> if the form is passed to the
 *                 implementation's <i>render</i> method
 * @param mimeType MIME type of the content this renderer generates
 */
	public ImageRendererImpl( FormImpl form, String mimeType )
	{
		super( form );
		// The MIME type is also passed to setDownloadHeaders when rendering for a browser.
		this.mimeType = mimeType;
	}

/**
 * Returns the type of the content this renderer can produce.<br>
 * <br>
 * See {@link IImageRendererImpl#getMimeType() getMimeType()} in the generic
 * (platform independent) form renderer interface.
 *
 * @return content MIME type
 */
	public String getMimeType()
	{
		return mimeType;
	}

/**
 * Renders the document with this renderer, using the source data specified
 * in the request object.
 *
 * @param request  object describing the source of the data for rendering
 * @param response object to which the rendered data is to be written
 * @param fileName default file name to be used when the output is saved
 *                 by the user
 * @param download indicates whether the document content is sent to the
 *                 browser for downloading (<code>true</code>) or for
 *                 in-place rendering (<code>false</code>)
 */
	public void render( HttpServletRequest request,
					    HttpServletResponse response,
					    String fileName,
					    boolean download )
	{
		ResponseBuilder responseBuilder = new ResponseBuilder();

		// No UrlBuilder is created on this path. Download headers are set on the builder before
		// the content is rendered, and everything reaches the servlet response only after
		// rendering returns.
		render( new Browser(request), responseBuilder, fileName, download );

		responseBuilder.writeTo( response );
	}

/**
 * Renders the document with this renderer.
 *
 * @param browser         browser object that identifies the requesting
 *                        browser and data received from it
 * @param responseBuilder object to which the rendered data is to be written
 * @param fileName        default file name to be used when the output is saved
 *                        by the user
 * @param download        indicates whether the document content is sent to
 *                        the browser for downloading (<code>true</code>) or
 *                        for in-place rendering (<code>false</code>)
 */
	public void render( Browser browser,
					    ResponseBuilder responseBuilder,
					    String fileName,
					    boolean download )
	{
		// Set the download headers for the response
		responseBuilder.setDownloadHeaders(	browser, mimeType, fileName, download );

		// Render the response
		render( responseBuilder );
	}

/**
 * Renders the document with the renderer to a provided stream.
 *
 * @param stream object to which the rendered data is to be written
 */
	public void render( OutputStream stream )
	{
		ResponseBuilder responseBuilder = new ResponseBuilder();

		render( responseBuilder );

		// No download headers are set on this path. The builder gathers the whole output and
		// writes it to the stream only after rendering finishes, so nothing reaches the stream if
		// rendering throws.
		responseBuilder.writeTo( stream );
	}

	protected String mimeType;
}
