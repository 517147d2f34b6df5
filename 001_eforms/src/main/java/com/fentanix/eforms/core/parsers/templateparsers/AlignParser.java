/*
 * Builds an Alignment for a parent template object, taking horizontal and vertical alignment from
 * the node's h and v attributes.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Alignment;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for Alignment object
 */
class AlignParser extends Parser {

	public AlignParser() {

	}

	public TemplateObject parse(TemplateObject parent,
			NodeWrapper wrapper) {
		Alignment align = new Alignment(parent);
		// A null node returns an Alignment with no strings set.
		if (wrapper != null) {
			align.setHorizontalAlignStr(wrapper.getStringValue("@h"));
			align.setVerticalAlignStr(wrapper.getStringValue("@v"));
		}

		return align;
	}
}
