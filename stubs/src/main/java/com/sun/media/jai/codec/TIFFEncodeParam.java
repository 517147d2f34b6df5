/*
 * Stand-in for the TIFF encoding parameters of the old imaging codec library, which no package
 * registry serves. Only the members that the forms library calls; the encoding itself is done by
 * ImageCodec through the JDK's own javax.imageio TIFF writer.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam
{
	/** The constants are the TIFF compression tag values. */
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_JPEG_TTN2 = 7;
	public static final int COMPRESSION_PACKBITS = 32773;
	public static final int COMPRESSION_DEFLATE = 32946;

	private int compression = COMPRESSION_NONE;
	private Iterator extraImages;

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public int getCompression()
	{
		return this.compression;
	}

	/** The images that follow the encoded one, each written as one more page. */
	public void setExtraImages(Iterator extraImages)
	{
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages()
	{
		return this.extraImages;
	}
}
