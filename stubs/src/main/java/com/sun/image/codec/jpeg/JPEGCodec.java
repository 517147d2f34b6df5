/*
 * Stand-in for the factory of the JDK's former JPEG codec, which later JDKs dropped and no package
 * registry serves. Only the member that the forms library calls.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}
}
