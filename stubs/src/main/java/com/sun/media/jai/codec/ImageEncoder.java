/*
 * Stand-in for the image encoder type of the old imaging codec library, which no package registry
 * serves. Only the member that the forms library calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder
{
	void encode(RenderedImage image) throws IOException;
}
