package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITiffImageRendererImpl;

/**
 * A TiffImageRenderer renders a form as a TIFF image.
 */
public class TiffImageRenderer extends ImageRenderer {

	public TiffImageRenderer() {
		// Passes null for the form; the factory receives no form in this case.
		super(PlatformImpl.getCurrent().getFactory().createTiffImageRenderer(null));
	}

	public TiffImageRenderer(Form form) {
		// A null form throws NullPointerException here, before the factory is called.
		super(PlatformImpl.getCurrent().getFactory().createTiffImageRenderer(form.getForm()));
		setForm(form);
	}

    /**
     * Gets the resolution of the rendered image.
     */
    public int getResolution() {
    	// The cast holds because both constructors hand the superclass an impl made by
    	// createTiffImageRenderer.
    	return ((ITiffImageRendererImpl) imageRenderer).getResolution();
    }

    /**
     * Sets the resolution of the rendered image.
     * @param value The new resolution.
     */
    public void setResolution(int value) {
        ((ITiffImageRendererImpl) imageRenderer).setResolution(value);
    }

    /**
     * Gets the compression type to use when rendering a TIFF image.
     */
    public TiffCompressionType getCompressionType() {
    	// Returns the API enum directly; the impl works with TiffCompressionType itself.
    	return ((ITiffImageRendererImpl) imageRenderer).getCompressionType();
    }

    /**
     * Sets the compression type to use when rendering a TIFF image.
     * @param value The new compression type.
     */
    public void setCompressionType(TiffCompressionType value) {
        ((ITiffImageRendererImpl) imageRenderer).setCompressionType(value);
    }
}
