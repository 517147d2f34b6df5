/*
 * Builds an Attributes object from the boolean XML attributes of an attributes node, reading each
 * flag with its own fallback value.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Attributes;
import com.fentanix.eforms.core.xml.NodeWrapper;

public class AttributesParser {
	public Attributes parseAttributes(NodeWrapper p_attrNode) {
		Attributes attributes = new Attributes();
		// A null node leaves the newly constructed Attributes unchanged, so callers still get a
		// non-null object back.
		if (p_attrNode != null) {
			attributes.setObjLocked(p_attrNode.getBooleanValue("@objectLocked", false));
			attributes.setAttrLocked(p_attrNode.getBooleanValue("@attributesLocked", false));
			// Printing is the only flag that falls back to true when its attribute is absent;
			// every other flag here falls back to false.
			attributes.setPrint(p_attrNode.getBooleanValue("@shouldPrint", true));
			attributes.setPrintWithData(p_attrNode.getBooleanValue("@withData", false));
			attributes.setInvisible(p_attrNode.getBooleanValue("@invisible", false));
			attributes.setGrouped(p_attrNode.getBooleanValue("@inGroup", false));
			attributes.setOnPasteboard(p_attrNode.getBooleanValue("@onPasteboard", false));
		}
		
		return attributes;
	}
}
