/*
 * Checks two utility calls by their output. ImageUtils.generateBlankImage must return bytes that
 * ImageIO decodes as an image of the requested size and colour. ConversionUtils.base64Encode must
 * return a single line that base64DecodeString turns back into the same bytes, even when a CRLF is
 * inserted.
 */
package com.fentanix.eforms.core.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The callers of the JPEG stand-in and of the Base64 mend, as the library uses them. */
class StandInCallersTest
{
	@Test
	void blankImageIsARealJpeg() throws Exception
	{
		byte[] jpeg = ImageUtils.generateBlankImage(40, 30, 75, Color.RED);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		Color pixel = new Color(image.getRGB(20, 15));
		// JPEG is lossy, so the centre pixel is checked against loose bounds for red rather than
		// for an exact colour.
		assertTrue(pixel.getRed() > 200 && pixel.getGreen() < 60 && pixel.getBlue() < 60, pixel.toString());
	}

	@Test
	void base64RoundTripsAndToleratesLineBreaks()
	{
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		String encoded = ConversionUtils.base64Encode(bytes);

		assertTrue(encoded.indexOf('\n') < 0);
		assertArrayEquals(bytes, ConversionUtils.base64DecodeString(encoded));
		// 76 characters is the MIME line length, so this models an encoding that has been wrapped
		// onto two lines.
		assertArrayEquals(bytes, ConversionUtils.base64DecodeString(encoded.substring(0, 76) + "\r\n" + encoded.substring(76)));
	}
}
