/*
 * Builds a Line whose endpoints come from the start/point and end/point coordinates. Its pen and
 * attributes are delegated to parsers taken from the factory. A null node gives a Line with
 * nothing set.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Line;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * A class for parsing line XML in the Template.
 */
class LineParser extends Parser {
	public LineParser(AbstractParserFactory parserFactory) {
		this.penHandler = parserFactory.createPenParser();
		this.attrHandler = parserFactory.createAttributesParser();
	}

	public TemplateObject parse(TemplateObject container, NodeWrapper fn) {
		Line line = new Line(container);

		if (fn != null) {
			line.setX1(fn.getIntValue("start/point/@x"));
			line.setY1(fn.getIntValue("start/point/@y"));
			line.setX2(fn.getIntValue("end/point/@x"));
			line.setY2(fn.getIntValue("end/point/@y"));

			// The line is passed as the parent, so the pen settings belong to this line.
			PenSettings penSettings = (PenSettings) this.penHandler.parse(line,
					fn.getChildByXPath("pen"));
			line.setPen(penSettings);

			line.setAttributes(this.attrHandler.parseAttributes(fn
					.getChildByXPath("attributes")));
		}

		return line;
	}

	Parser penHandler;

	AttributesParser attrHandler;
}
