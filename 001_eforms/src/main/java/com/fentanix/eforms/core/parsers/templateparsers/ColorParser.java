/*
 * Reads the red, green and blue integer attributes of a node into a ColorSetting, each channel
 * falling back to 255 when absent.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for ColorSetting
 */
public class ColorParser extends Parser {
    /**
     * These tag fields are protected, so a subclass can change which attribute names the channels
     * are read from.
     */
    protected String redTag = "@red";
    protected String greenTag = "@green";
    protected String blueTag = "@blue";

	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateColorNode) {
	    // Unlike FillParser, a null node gives null here rather than an empty object.
	    if ( p_templateColorNode == null ) {
	        return null;
	    }
	    
	    ColorSetting color = new ColorSetting(p_parent);
	    color.setRed(p_templateColorNode.getIntValue(redTag, 255));
	    color.setGreen(p_templateColorNode.getIntValue(greenTag, 255));
	    color.setBlue(p_templateColorNode.getIntValue(blueTag, 255));
		return color;
	}
}
