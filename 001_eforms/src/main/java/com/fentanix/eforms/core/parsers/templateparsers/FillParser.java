/*
 * Builds a Fill from a fill node's pattern and transparency attributes, and passes its color child
 * to the color parser taken from the factory.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for Fill
 */
class FillParser extends Parser {
	private Parser colorHandler;
	public FillParser(AbstractParserFactory p_factory) {
		this.colorHandler = p_factory.createColorParser();
	}
	
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateFillNode) {
		// A Fill is created even for a null node, so callers get a Fill whose pattern,
		// transparency and color were never set.
		Fill fill = new Fill(p_parent);
		if (p_templateFillNode != null) {
			fill.setPattern(p_templateFillNode.getIntValue("@pattern"));
			// Transparency falls back to false, while the pattern on the line above is read with
			// no explicit fallback.
			fill.setTransparent(p_templateFillNode.getBooleanValue("@transparent", false));
			fill.setColor((ColorSetting)this.colorHandler.parse(fill, p_templateFillNode.getChildByXPath("color")));
		}
		
		return fill;
	}
}
