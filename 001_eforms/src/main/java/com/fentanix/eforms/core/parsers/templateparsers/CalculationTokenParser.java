/*
 * Recursively converts calculation XML elements into a token tree. A func element becomes a
 * function call whose child elements are parsed as its arguments. Cell, string, number and boolean
 * elements become leaf tokens. Element names are matched case-sensitively, and any other name,
 * like a null node, yields null.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.TemplateCellToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

class CalculationTokenParser extends Parser {
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateFuncNode) {
		CalculationToken t = null;
		// Cell tokens are initialised with this value, and nothing in this method changes it from
		// false.
		boolean escapeSqlQuotes = false;
		if (p_templateFuncNode != null) {
			String type = p_templateFuncNode.getNodeName();
			if ("func".equals(type)) {
				t = new FunctionCallToken(p_parent);
				String name = p_templateFuncNode.getStringValue("@name");
				NodeWrapper[] nl = p_templateFuncNode.getChildren();
				CalculationToken[] args = new CalculationToken[nl.length];
				// Each argument is parsed with the function token as its parent, so nested func
				// elements build a tree. For example, func add with a cell child and a number
				// child gives a FunctionCallToken with two arguments.
				for (int i=0; i<nl.length; i++) {
					args[i] = (CalculationToken)this.parse(t, nl[i]);
				}
				
				((FunctionCallToken)t).initialize(name, args);
			}
			else if ("cell".equals(type)) {
				t = new TemplateCellToken(p_parent);
				((TemplateCellToken)t).initialize(p_templateFuncNode.getStringValue("@name"), 
						escapeSqlQuotes);
			}
			else if ("string".equals(type)) {
				t = new LiteralToken(p_parent);
				((LiteralToken)t).initialize(new ValueImpl(p_templateFuncNode.getStringValue("@value")));
			}
			else if ("number".equals(type)) {
				t = new LiteralToken(p_parent);
				((LiteralToken)t).initialize(ValueImpl.parseCanonicalNumber(p_templateFuncNode.getStringValue("@value")));
			}
			else if ("boolean".equals(type)) {
				t = new LiteralToken(p_parent);
				((LiteralToken)t).initialize(new ValueImpl(p_templateFuncNode.getBooleanValue("@value")));
			}
		}
		
		return t;
	}
}
