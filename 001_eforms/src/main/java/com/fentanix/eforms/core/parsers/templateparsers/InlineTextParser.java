package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * A class for parsing calculations embedded within other XML strings in the
 * Template. Many objects parsed in this way are evaluated for calculated
 * elements like plain text (contained within a <text> node), for example.
 */
public class InlineTextParser extends CalculationParser {
	public InlineTextParser(AbstractParserFactory parserFactory) {
		super(parserFactory);
		inlineHandler = parserFactory.createInlineTextConcatFunctionParser();
	}

	/**
	 * Always returns a Calculation with a root token set; a null node gets an empty literal.
	 */
	public TemplateObject parse(TemplateObject container, NodeWrapper fn) {
		Calculation calculation = new Calculation(container);

		if (fn == null) {
			// This literal's parent is the container, while tokens parsed below get the
			// calculation as their parent.
			LiteralToken token = new LiteralToken(container);
			token.initialize(new ValueImpl());
			calculation.setRootToken(token);
		} else {
			CalculationToken token = (CalculationToken) inlineHandler.parse(
					calculation, fn);
			calculation.setRootToken(token);
		}

		return calculation;
	}

	private Parser inlineHandler;
}
