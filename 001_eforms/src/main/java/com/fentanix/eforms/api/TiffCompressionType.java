/*
 * Defines a fixed set of TIFF compression constants as instances of the project's Enum base class,
 * each built by the private constructor from its name. Lookups by name or by int both go through
 * EnumManager, which is handed this type's Class object. That Class object is loaded reflectively
 * on first use and then kept in a static field, so later lookups skip the load.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * Specifies the compression type of rendered TIFF images.
 */
public class TiffCompressionType extends Enum {

	/**
	 * Uncompressed.
	 */
    public static final TiffCompressionType None =
        new TiffCompressionType("None");

    /**
     * ZIP/Flate.
     */
    public static final TiffCompressionType Deflate =
        new TiffCompressionType("Deflate");

    /**
     * Macintosh RLE.
     */
    public static final TiffCompressionType PackBits =
        new TiffCompressionType("PackBits");

    /**
     * Old JPEG.
     */
    public static final TiffCompressionType JpegTTN2 =
        new TiffCompressionType("JpegTTN2");

    /**
     * Lempel-Ziv and Welch.
     */
    public static final TiffCompressionType LZW =
        new TiffCompressionType("LZW");

    /**
     * Run Length Encoding.
     */
    public static final TiffCompressionType RLE =
        new TiffCompressionType("RLE");

    /**
     * CCITT Group 3 Compression.
     */
    public static final TiffCompressionType CCITT3 =
        new TiffCompressionType("CCITT3");

    /**
     * CCITT Group 4 Compression.
     */
    public static final TiffCompressionType CCITT4 =
        new TiffCompressionType("CCITT4");

    /**
     * Private, so the eight constants declared above are the only instances this class creates.
     */
    private TiffCompressionType(String name) {
        super(name);
    }

    /**
     * Cached Class object for this type; it stays null until the first valueOf call fills it
     * through loadClass.
     */
    static Class tiffCompressionTypeClass;

    /**
     * Hands this class and the name to EnumManager, and the conditional stores the loaded class on
     * first use.
     */
    public static TiffCompressionType valueOf(String name) {
        return (TiffCompressionType) EnumManager.valueOf(
            tiffCompressionTypeClass != null ?
                tiffCompressionTypeClass :
                (tiffCompressionTypeClass = loadClass("com.fentanix.eforms.api.TiffCompressionType")),
                name);
    }

    /**
     * Package-private int lookup that takes the same caching path as the name lookup.
     */
    static TiffCompressionType valueOf(int value) {
        return (TiffCompressionType) EnumManager.valueOf(
            tiffCompressionTypeClass != null ?
                tiffCompressionTypeClass :
                (tiffCompressionTypeClass = loadClass("com.fentanix.eforms.api.TiffCompressionType")),
                value);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError,
            // keeping its message, so the valueOf methods need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
