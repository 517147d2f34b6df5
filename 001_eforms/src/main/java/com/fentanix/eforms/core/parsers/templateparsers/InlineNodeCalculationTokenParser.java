package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

import org.w3c.dom.Node;

/**
 * A class for parsing a single node embedded within inline text in the
 * Template. A calculation element becomes a calculation token, text becomes a
 * literal token.
 */
class InlineNodeCalculationTokenParser extends CalculationTokenParser {
	public InlineNodeCalculationTokenParser(AbstractParserFactory parserFactory) {

		calculationTokenHandler = (CalculationTokenParser) parserFactory
				.createCalculationTokenParser();
	}

	/**
	 * A "calculation" element becomes the token of its first child, and any other element becomes
	 * an uninitialised literal. Node types other than element and text return null.
	 */
	public TemplateObject parse(TemplateObject parent, NodeWrapper fn) {
		CalculationToken token = null;
		switch (fn.getNodeType()) {
		case Node.ELEMENT_NODE:
			String nodeName = fn.getNodeName();
			if ("calculation".equals(nodeName)) {
				// Needs at least one child; an empty child array would make this index fail.
				token = (CalculationToken) calculationTokenHandler.parse(
						parent, fn.getChildren()[0]);
			} else {
				token = new LiteralToken(parent);
			}
			break;
		case Node.TEXT_NODE:
			String text = fn.getStringValue();
			token = new LiteralToken(parent);
			((LiteralToken) token).initialize(new ValueImpl(text));
			break;
		}
		return token;
	}

	CalculationTokenParser calculationTokenHandler;
}
