/*
 * Stand-in for the JPEG parameters of the JDK's former JPEG codec, which later JDKs dropped and no
 * package registry serves. Only the member that the forms library calls.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	private float quality = 0.75f;

	/** The quality runs from 0 to 1; the JPEG writer cannot go past 1, so more is taken as 1. */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = Math.max(0f, Math.min(quality, 1f));
	}

	public float getQuality()
	{
		return this.quality;
	}
}
