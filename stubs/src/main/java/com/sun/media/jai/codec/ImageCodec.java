/*
 * Stand-in for the codec factory of the old imaging codec library, which no package registry
 * serves. It writes real, multi-page TIFF files through the JDK's own javax.imageio TIFF writer,
 * honouring the compression that the parameters name.
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageCodec
{
	public static ImageEncoder createImageEncoder(String name, final OutputStream out, final TIFFEncodeParam param)
	{
		if (!"TIFF".equalsIgnoreCase(name))
		{
			throw new IllegalArgumentException("No encoder for " + name);
		}
		return new ImageEncoder()
		{
			public void encode(RenderedImage image) throws IOException
			{
				ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				String type = compressionType(param.getCompression());
				if (type != null)
				{
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType(type);
				}
				ImageOutputStream ios = ImageIO.createImageOutputStream(out);
				try
				{
					writer.setOutput(ios);
					writer.prepareWriteSequence(null);
					writer.writeToSequence(new IIOImage(prepare(image, type), null, null), writeParam);
					Iterator extra = param.getExtraImages();
					while (extra != null && extra.hasNext())
					{
						writer.writeToSequence(new IIOImage(prepare((RenderedImage) extra.next(), type), null, null), writeParam);
					}
					writer.endWriteSequence();
				}
				finally
				{
					ios.close();
					writer.dispose();
				}
			}
		};
	}

	private static String compressionType(int compression)
	{
		switch (compression)
		{
			case TIFFEncodeParam.COMPRESSION_PACKBITS:
				return "PackBits";
			case TIFFEncodeParam.COMPRESSION_DEFLATE:
				return "Deflate";
			case TIFFEncodeParam.COMPRESSION_JPEG_TTN2:
				return "JPEG";
			default:
				return null;
		}
	}

	/** JPEG compression takes grey or RGB pixels only, so a palette image is expanded to RGB first. */
	private static RenderedImage prepare(RenderedImage image, String type)
	{
		if (!"JPEG".equals(type) || !(image.getColorModel() instanceof IndexColorModel) || !(image instanceof BufferedImage))
		{
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = rgb.createGraphics();
		graphics.drawImage((BufferedImage) image, 0, 0, null);
		graphics.dispose();
		return rgb;
	}
}
