package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.TiffCompressionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.ITiffImageRendererImpl;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Renders a FormImpl data model by writing into a TIFF image.
 */
public class TiffImageRendererImpl extends BufferedImageRendererImpl implements ITiffImageRendererImpl
{
	/**
	 * Initializes a new {@link TiffImageRendererImpl} with no parent, default resolution of 144 DPI and no compression.
	 */
	public TiffImageRendererImpl()
	{
		this(null, DefaultResolution, DefaultTiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with no parent, specified resolution and no compression.
	 * 
	 * @param resolution
	 *            A valid resolution value.
	 */
	public TiffImageRendererImpl(int resolution)
	{
		this(null, resolution, DefaultTiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with no parent, default resolution of 144 DPI, and specified
	 * compression.
	 * 
	 * @param tiffCompressionType
	 *            A valid TIFF compression type value.
	 */
	public TiffImageRendererImpl(TiffCompressionType tiffCompressionType)
	{
		this(null, DefaultResolution, tiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with no parent, and specified resolution and compression.
	 * 
	 * @param resolution
	 *            A valid resolution value.
	 * @param tiffCompressionType
	 *            A valid TIFF compression type value.
	 */
	public TiffImageRendererImpl(int resolution, TiffCompressionType tiffCompressionType)
	{
		this(null, resolution, tiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with specified parent, default resolution of 144 DPI and no
	 * compression.
	 * 
	 * @param parent
	 *            The parent form on which this renderer acts.
	 */
	public TiffImageRendererImpl(FormImpl parent)
	{
		this(parent, DefaultResolution, DefaultTiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with specified parent and resolution, and no compression type.
	 * 
	 * @param parent
	 *            The parent form on which this renderer acts.
	 * @param resolution
	 *            A valid resolution value.
	 */
	public TiffImageRendererImpl(FormImpl parent, int resolution)
	{
		this(parent, resolution, DefaultTiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with specified parent and compression type, and default
	 * resolution of 144 DPI.
	 * 
	 * @param parent
	 *            The parent form on which this renderer acts.
	 * @param tiffCompressionType
	 *            A valid TIFF compression type value.
	 */
	public TiffImageRendererImpl(FormImpl parent, TiffCompressionType tiffCompressionType)
	{
		this(parent, DefaultResolution, tiffCompressionType);
	}

	/**
	 * Initializes a new {@link TiffImageRendererImpl} with specified parent, resolution, and compression type.
	 * 
	 * @param parent
	 *            The parent form on which this renderer acts.
	 * @param resolution
	 *            A valid resolution value.
	 * @param tiffCompressionType
	 *            A valid TIFF compression type value.
	 */
	public TiffImageRendererImpl(FormImpl parent, int resolution, TiffCompressionType tiffCompressionType)
	{
		// The MIME type passed to the base class identifies the output as TIFF.
		super(parent, "image/tiff");
		this.resolution = resolution;
		this.tiffCompressionType = tiffCompressionType;
	}

	/**
	 * Gets a resolution in DPI to the rendered form.
	 * 
	 * @return The resolution in dpi.
	 */
	public int getResolution()
	{
		return this.resolution;
	}

	/**
	 * Sets a resolution in DPI to the rendered form.
	 * 
	 * @param value
	 *            The resolution in dpi.
	 */
	public void setResolution(int value)
	{
		this.resolution = value;
	}

	/**
	 * Gets a value for compression type.
	 * 
	 * @return The compression type.
	 */
	public TiffCompressionType getCompressionType()
	{
		return this.tiffCompressionType;
	}

	/**
	 * Sets a value for compression type.
	 * 
	 * @param value
	 *            The compression type.
	 */
	public void setCompressionType(final TiffCompressionType value)
	{
		this.tiffCompressionType = value;
	}

	/**
	 * Completes Tiff image generation by writing the parent's page object data and releasing the resources that the
	 * object was using.
	 */
	protected void completeJob()
	{
		// An empty page cache is rejected before any encoding starts, so nothing is written to the
		// response.
		if ((this.cachedImages.size() == 0) || (this.cachedImages.isEmpty()))
		{
			throw new FormException(FormExceptionType.ConfigurationError, UserContext.getString("TiffImageRendererImpl.completeJob.noPages",
					"The TIFF image cannot be rendered because it has no pages."));
		}

		// The first page is passed to encode, and removing it leaves the other pages to become the
		// extra images. For example, with 3 cached pages, page 1 is encoded with 2 extras, and
		// each page appears exactly once.
		BufferedImage targetImage = (BufferedImage) this.cachedImages.get(0);
		this.cachedImages.remove(0);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		BufferedOutputStream tiffOutputStream = new BufferedOutputStream(byteArrayOutputStream);

		try
		{
			TIFFEncodeParam targetTIFFEncodeParam = new TIFFEncodeParam();
			targetTIFFEncodeParam.setCompression(this.getTiffEncodeParam(this.tiffCompressionType));
			// This iterator runs over the live cache list, so the list must not change until
			// encode returns.
			targetTIFFEncodeParam.setExtraImages(this.cachedImages.iterator());

			ImageEncoder targetImageEncoder = ImageCodec.createImageEncoder("TIFF", tiffOutputStream, targetTIFFEncodeParam);
			targetImageEncoder.encode(targetImage);
		}
		catch (IOException e)
		{
			throw new FormException(FormExceptionType.IOError, UserContext.getString("TiffImageRendererImpl.completeJob.IOError",
					"Input Output error in TIFF image encoder."));
		}

		try
		{
			// Closing the buffered stream flushes its remaining bytes into the byte array. Calling
			// toByteArray before this could lose the tail of the file.
			tiffOutputStream.close();
			byteArrayOutputStream.close();
		}
		catch (IOException e)
		{
			throw new FormException(FormExceptionType.ChainedException, null, e);
		}

		// The whole TIFF is held in memory and written in one call. A null response builder fails
		// here, and render's catch then runs failJob.
		this.responseBuilder.write(byteArrayOutputStream.toByteArray());
		// The base class completes only after the TIFF has been written successfully.
		super.completeJob();
	}

	/**
	 * Gets the right encoder parameter based on tiff Compression Type.
	 * 
	 * @param tiffCompressionType
	 *            specifies a tiff compression type.
	 * @return the right encoder parameter based on tiff Compression Type.
	 */
	private int getTiffEncodeParam(final TiffCompressionType tiffCompressionType)
	{
		// Null, None and any unlisted type all map to uncompressed output.
		if (tiffCompressionType == TiffCompressionType.PackBits)
		{
			return TIFFEncodeParam.COMPRESSION_PACKBITS;
		}
		else if (tiffCompressionType == TiffCompressionType.Deflate)
		{
			return TIFFEncodeParam.COMPRESSION_DEFLATE;
		}
		else if (tiffCompressionType == TiffCompressionType.JpegTTN2)
		{
			return TIFFEncodeParam.COMPRESSION_JPEG_TTN2;
		}
		else // TiffCompressionType.None and any other type
		{
			return TIFFEncodeParam.COMPRESSION_NONE;
		}
	}

	/** The default rendered resolution in DPI. */
	public static final int DefaultResolution = 144;

	/** The default rendered output page compression type. */
	public static final TiffCompressionType DefaultTiffCompressionType = TiffCompressionType.None;

	/** The rendered output page compression type. */
	private TiffCompressionType tiffCompressionType;
}
