/*
 * Builds an Arc for a parent template object from an XML node: reads angles and direction from the
 * node's attributes, then hands the pen, fill, bounds, enclosure and attributes child nodes to
 * sub-parsers the factory supplies at construction.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Arc;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for an Arc object
 */
class ArcParser extends Parser {
	
	private Parser penHandler;
	private Parser rectHandler;
	private AttributesParser attriHandler;
	private Parser fillHandler;

	/**
	 * Each sub-parser is created once here and reused for every arc this parser builds.
	 */
	public ArcParser(AbstractParserFactory fac) {
		penHandler = fac.createPenParser();
		rectHandler = fac.createRectParser();
		attriHandler = fac.createAttributesParser();
		fillHandler = fac.createFillParser();
	}

	public TemplateObject parse(TemplateObject parent, NodeWrapper wrapper) {

		Arc arc = new Arc(parent);
		if (wrapper != null) {
			arc.setStartAngle(wrapper.getIntValue("@startAngle"));
			arc.setEndAngle(wrapper.getIntValue("@endAngle"));
			// Without a direction attribute the arc counts as clockwise; bounds and enclosure both
			// go through the same rect parser.
			arc.setClockwise(wrapper.getBooleanValue("@direction", true));
			arc.setPen((PenSettings) penHandler.parse(arc,wrapper.getChildByXPath("pen")));
			arc.setFill((Fill) fillHandler.parse(arc,wrapper.getChildByXPath("fill")));
			arc.setBounds((Rect) rectHandler.parse(arc,wrapper.getChildByXPath("bounds")));
			arc.setEnclosure((Rect) rectHandler.parse(arc,wrapper.getChildByXPath("enclosure")));
			arc.setAttributes(attriHandler.parseAttributes(wrapper.getChildByXPath("attributes")));
		}

		return arc;
	}
}
