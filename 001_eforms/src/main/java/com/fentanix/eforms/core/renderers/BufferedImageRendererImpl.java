package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.templatemodel.TemplatePage;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Implements form renderers that first place their entire output in a
 * set of in-memory images, one per page.
 */
public abstract class BufferedImageRendererImpl extends ImageRendererImpl
{

/**
 * Constructs <code>BufferedImageRendererImpl</code> instances.
 *
 * @param mimeType MIME type of the content this class generates
 */
	public BufferedImageRendererImpl( String mimeType )
	{
		this( null, mimeType );
	}

/**
 * Constructs <code>BufferedImageRendererImpl</code> instances.
 *
 * @param form     form that is to be rendered with this renderer; for
 *                 renderers that handle only a single form, this parameter
 *                 can be <code>null</code> if the form is passed to the
 *                 implementation's <i>render</i> method
 * @param mimeType MIME type of the content this class generates
 */
	public BufferedImageRendererImpl( FormImpl form, String mimeType )
	{
		super( form, mimeType );
	}

/**
 * Initializes the object for a new rendering job.
 *
 * @see GraphicRendererImpl#prepareJob
 */
	protected void prepareJob()
	{
		super.prepareJob();

		// All our data is put into a set of images and then converted to
		// the format of our choice
		cachedImages = new ArrayList();
	}

/**
 * Finalizes the object after a rendering job.
 *
 * @see GraphicRendererImpl#finalizeJob
 */
	protected void finalizeJob()
	{
		// The page images must be consumed before this runs. The list stays null until the next
		// prepareJob.
		cachedImages = null;

		super.finalizeJob();
	}

/**
 * Initializes the object for a new page.
 *
 * @see GraphicRendererImpl#preparePage
 */
	protected void preparePage( TemplatePage page )
	{
		super.preparePage( page );

		// Size the image at the output resolution
		int width = (int)convertDimension( page.getWidth() );
		// Page dimensions are converted to output pixels, and the cast drops any fraction.
		// BufferedImage rejects a width or height of zero or less.
		int height = (int)convertDimension( page.getHeight() );

		// Create the page graphic and a graphics device for that image
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_INDEXED );
		// The page image is 8-bit indexed with the default palette, so drawn colors are mapped
		// onto that palette. Drawing goes to this image until finalizePage.
		setCurrentGraphics( image.createGraphics(), width, height );

		// Images are appended in page order. prepareJob must have run first, or the list is null.
		cachedImages.add( image );
	}

/**
 * Finalizes the object after a page.
 *
 * @see GraphicRendererImpl#finalizePage
 */
	protected void finalizePage( TemplatePage page )
	{
		// Only the graphics device is released; the page image stays in cachedImages for
		// conversion.
		currentGraphics.dispose();
	}

	protected ArrayList cachedImages = null;
}
