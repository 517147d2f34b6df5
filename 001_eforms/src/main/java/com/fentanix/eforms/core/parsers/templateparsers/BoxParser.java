/*
 * Turns a box XML node into a Box. The pen, fill, bounds and rounding children go to parsers that
 * the factory supplies, and the four side flags are read directly. The factory is used only in the
 * constructor, so each BoxParser keeps its own set of child parsers. Every child object is parsed
 * with the new box as its parent.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Box;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Rounding;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

class BoxParser extends Parser {
	private AttributesParser attriHandler;
	private Parser roundingHandler;
	private Parser penHandler;
	private Parser fillHandler;
	private Parser rectHandler;
	
	public BoxParser(AbstractParserFactory p_factory) {
		this.attriHandler = p_factory.createAttributesParser();
		this.roundingHandler = p_factory.createRoundingParser();
		this.penHandler = p_factory.createPenParser();
		this.fillHandler = p_factory.createFillParser();
		this.rectHandler = p_factory.createRectParser();
	}
	
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateBoxNode) {
		Box box = new Box(p_parent);
		// A null node yields an empty Box attached to the parent, with none of its parts set.
		if (p_templateBoxNode != null) {
			box.setPen((PenSettings)this.penHandler.parse(box, p_templateBoxNode.getChildByXPath("pen")));
			box.setFill((Fill)this.fillHandler.parse(box, p_templateBoxNode.getChildByXPath("fill")));
			box.setBounds((Rect)this.rectHandler.parse(box, p_templateBoxNode.getChildByXPath("bounds")));
			// Each side flag falls back to true, so a box with no sideFlags element is treated as
			// having all four sides enabled.
			box.setSideTop(p_templateBoxNode.getBooleanValue("sideFlags/@top", true));
			box.setSideLeft(p_templateBoxNode.getBooleanValue("sideFlags/@left", true));
			box.setSideBottom(p_templateBoxNode.getBooleanValue("sideFlags/@bottom", true));
			box.setSideRight(p_templateBoxNode.getBooleanValue("sideFlags/@right", true));
			// Rounding must be parsed after setBounds, because the next line copies it into the
			// Rect that setBounds stored.
			box.setRounding((Rounding)this.roundingHandler.parse(box, p_templateBoxNode.getChildByXPath("rounding")));
			// Just for convenience, Move the rounding to Rect.
			box.getBounds().setRounding(box.getRounding());
			box.setAttributes(this.attriHandler.parseAttributes(p_templateBoxNode.getChildByXPath("attributes")));
		}
		
		
		return box;
	}
}
