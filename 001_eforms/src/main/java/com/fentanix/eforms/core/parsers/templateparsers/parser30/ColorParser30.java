package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.ColorParser;

/**
 * 3.0 Template parser.
 */
public class ColorParser30 extends ColorParser {

    /**
     * Constructor.
     */
    public ColorParser30() {
        // Store XPaths for red, green and blue
        redTag = "@r";
        // The paths are attributes, so they resolve against the color node itself.
        greenTag = "@g";
        blueTag = "@b";
    }

}
