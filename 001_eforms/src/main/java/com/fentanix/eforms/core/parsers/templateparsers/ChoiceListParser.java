/*
 * Reads every choiceLists/choiceList element under a template node, builds a TemplateChoiceList
 * for each and adds it to the parent template. If any choice in a list holds a calculation, the
 * whole list becomes one MakeColumn calculation with one token per choice; otherwise each choice
 * becomes a plain text item. The parent must be a TemplateImpl. parse itself always returns null,
 * since its results are delivered through addChoiceList.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateChoiceList;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

class ChoiceListParser extends Parser {
	private Parser inlineConcatFunctionHandler;
	
	public ChoiceListParser(AbstractParserFactory p_factory) {
		this.inlineConcatFunctionHandler = p_factory.createInlineTextConcatFunctionParser();
	}
	
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateNode) {
		NodeWrapper[] choiceLists = p_templateNode.getChildrenByXPath("choiceLists/choiceList");
		
		for (int choiceListCount = 0; choiceListCount < choiceLists.length; choiceListCount++) {
			TemplateChoiceList choiceList = new TemplateChoiceList(p_parent);
			// The index is the list's position in document order, starting at 0.
			choiceList.setIndex(choiceListCount);
			NodeWrapper choice = null;
			NodeWrapper value = null;
			NodeWrapper description = null;
			
			choiceList.setName(choiceLists[choiceListCount].getStringValue("@name"));
			NodeWrapper[] choices = choiceLists[choiceListCount].getChildrenByXPath("choice");
			boolean calculate = false;
			boolean invalid = false;
			for (int choiceCount = 0; choiceCount < choices.length; choiceCount++) {
				choice = choices[choiceCount];
				value = choice.getChildByXPath("value");
				// A choice without a value child holds its value directly, so the choice node
				// itself stands in as the value.
				if (value.isEmpty()) {
					value = choice;
				}
				NodeWrapper calculation = value.getChildByXPath("calculation");
				if (!calculation.isEmpty()) {
					calculate = true;
					// A calculation counts as invalid when its text contains the substring
					// "invalid" anywhere, matched case-sensitively.
					String errorTest = calculation.getStringValue();
					if (errorTest != null && errorTest.indexOf("invalid") != -1)
						invalid = true;
				}
			}
			// One calculated choice is enough to switch the whole list to calculated mode, where
			// plain choices become literal tokens.
			if (calculate) {
				// Only set the calculation if no choice's calculation is marked invalid;
				// otherwise the choice list is left empty.
				if (!invalid) {
					choiceList.setCalculation(parseCalculation(choiceList,choices));
                }
			}
			else {
				for (int choiceCount = 0; choiceCount < choices.length; choiceCount++) {
					choice = choices[choiceCount];
					value = choice.getChildByXPath("value");
					if (value.isEmpty()) {
						value = choice;
					}
					description = choices[choiceCount].getChildByXPath("description");
					if (description.isEmpty()) {
						// With a description the item reads "description (value)"; for example
						// description Red and value R give "Red (R)". Without one the item is just
						// the value.
						choiceList.addItem(value.getStringValue());
					}
					else {
						choiceList.addItem(description.getStringValue() + " (" + value.getStringValue() + ")");
					}
				}
			}
			((TemplateImpl)p_parent).addChoiceList(choiceList);
		}	
		return null;
	}
	
	
    /**
     * Builds a MakeColumn function call with one argument per choice, in document order. Choices
     * with a calculation become inline-concatenation tokens, and all other choices become literal
     * string tokens.
     */
    public Calculation parseCalculation(TemplateObject p_parent, NodeWrapper[] p_choiceNodes) {
		Calculation calc = new Calculation(p_parent);
		CalculationToken tokens[] = new CalculationToken[p_choiceNodes.length];
		FunctionCallToken function = new FunctionCallToken(calc);
		for (int choiceCount = 0; choiceCount < p_choiceNodes.length; choiceCount++) {
			NodeWrapper choice  = p_choiceNodes[choiceCount];
			NodeWrapper value   = choice.getChildByXPath("value");
			if (value.isEmpty()) {
				value = choice;
			}
			if (!value.getChildByXPath( "calculation" ).isEmpty()) {
				// Tokens are parented to the function call rather than the calculation, since they
				// are its arguments.
				tokens[ choiceCount ] = (CalculationToken)this.inlineConcatFunctionHandler.parse(function, value);
			} else {
			    LiteralToken literal = new LiteralToken(function);
				literal.initialize(new ValueImpl(value.getStringValue()));
			    tokens[ choiceCount ] = literal;
			}
		}
		
	    function.initialize("MakeColumn", tokens);
	    calc.setRootToken( function );
	    return calc;	
	}

}
