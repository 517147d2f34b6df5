/*
 * Builds an Oval from a node by handing its pen, fill, bounds and attributes children to parsers
 * supplied by the factory. Each sub-object is parented to the new oval. The bounds are a Rect,
 * which sets the ellipse's extent. A null node gives an Oval with nothing set.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.Oval;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * A class for parsing ellipses and circles in the Template.
 */
class OvalParser extends Parser {
	private Parser penHandler;

	private Parser fillHandler;

	private Parser rectHandler;

	private AttributesParser attriHandler;

	public OvalParser(AbstractParserFactory parserFactory) {
		this.penHandler = parserFactory.createPenParser();
		this.fillHandler = parserFactory.createFillParser();
		this.rectHandler = parserFactory.createRectParser();
		this.attriHandler = parserFactory.createAttributesParser();
	}

	public TemplateObject parse(TemplateObject container, NodeWrapper fn) {
		Oval oval = new Oval(container);

		if (fn != null) {
			PenSettings penSettings = (PenSettings) this.penHandler.parse(oval,
					fn.getChildByXPath("pen"));
			oval.setPen(penSettings);

			Fill fill = (Fill) this.fillHandler.parse(oval,
					fn.getChildByXPath("fill"));
			oval.setFill(fill);

			// The "bounds" element goes through the rect parser, and the result is cast to Rect.
			Rect bounds = (Rect) this.rectHandler.parse(oval,
					fn.getChildByXPath("bounds"));
			oval.setBounds(bounds);

			oval.setAttributes(this.attriHandler.parseAttributes(fn
					.getChildByXPath("attributes")));
		}

		return oval;
	}
}
