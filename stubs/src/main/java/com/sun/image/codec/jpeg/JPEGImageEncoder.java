/*
 * Stand-in for the JPEG encoder of the JDK's former JPEG codec, which later JDKs dropped and no
 * package registry serves. It encodes for real through javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
	private final OutputStream out;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
	{
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param)
	{
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(this.param.getQuality());
		ImageOutputStream ios = ImageIO.createImageOutputStream(this.out);
		try
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), writeParam);
		}
		finally
		{
			ios.close();
			writer.dispose();
		}
	}
}
