/*
 * Turns the child elements and text of an inline-text node into one calculation token. Each child
 * is handed to the inline node parser. Several children, or a single loop element, are wrapped in
 * a Concat function call. The children of a loop element are flattened into that call, and any
 * cell tokens among them are marked as looping. A single non-loop child is returned as-is, and no
 * children gives a literal with an empty value.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.TemplateCellToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.ArrayList;

/**
 * A class for parsing inline text in the Template whose elements and text
 * nodes are joined into a Concat function call. Cell tokens inside a loop
 * element are marked as looping.
 */
class InlineTextConcatCalculationTokenParser extends CalculationTokenParser {
	public InlineTextConcatCalculationTokenParser(
			AbstractParserFactory parserFactory) {

		nodeFunctionHandler = (InlineNodeCalculationTokenParser) parserFactory
				.createInlineNodeFunctionParser();
	}

	public TemplateObject parse(TemplateObject parent, NodeWrapper fn) {
		NodeWrapper[] subNodes = fn.getChildElementsAndText();
		if (subNodes.length > 1) {
			// Created before its arguments so that every argument token can use it as its parent.
			FunctionCallToken concatToken = new FunctionCallToken(parent);
			ArrayList children = new ArrayList();
			for (int i = 0; i < subNodes.length; i++) {
				// A loop is opened one level only. Its children are added directly as Concat
				// arguments, not as a nested call.
				if ("loop".equals(subNodes[i].getNode().getNodeName())) {
					NodeWrapper[] subSubNodes = subNodes[i]
							.getChildElementsAndText();
					for (int j = 0; j < subSubNodes.length; j++) {
						CalculationToken token = (CalculationToken) nodeFunctionHandler
								.parse(concatToken, subSubNodes[j]);
						if (token instanceof TemplateCellToken) {
							((TemplateCellToken) token).setLoop(true);
						}
						children.add(token);
					}
				} else {
					children.add(nodeFunctionHandler.parse(concatToken,
							subNodes[i]));
				}
			}

			concatToken.initialize(
					"Concat",
					(CalculationToken[]) children
							.toArray(new CalculationToken[children.size()]));
			return concatToken;
		}
		// One loop child still needs Concat, because the loop's own children may be several.
		if (subNodes.length == 1) {
			if ("loop".equals(subNodes[0].getNode().getNodeName())) {
				NodeWrapper[] subSubNodes = subNodes[0]
						.getChildElementsAndText();
				FunctionCallToken concatToken = new FunctionCallToken(parent);
				ArrayList children = new ArrayList();
				for (int i = 0; i < subSubNodes.length; i++) {
					CalculationToken token = (CalculationToken) nodeFunctionHandler
							.parse(concatToken, subSubNodes[i]);
					if (token instanceof TemplateCellToken) {
						((TemplateCellToken) token).setLoop(true);
					}
					children.add(token);
				}
				concatToken
						.initialize(
								"Concat",
								(CalculationToken[]) children
										.toArray(new CalculationToken[children
												.size()]));
				return concatToken;
			}

			// Skips the Concat wrapper, so the token is parented to the caller's parent.
			return nodeFunctionHandler.parse(parent, subNodes[0]);
		}

		// Reached only when there are no children, giving an empty literal.
		LiteralToken token = new LiteralToken(parent);
		token.initialize(new ValueImpl());
		return token;
	}

	InlineNodeCalculationTokenParser nodeFunctionHandler;
}
