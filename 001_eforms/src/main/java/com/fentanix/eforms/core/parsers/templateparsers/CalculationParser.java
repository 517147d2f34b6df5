/*
 * Creates a Calculation under the given parent and makes the token tree built from the element's
 * first child its root, using the token parser taken from the factory.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * A template calculation - example xml
 * 	<xml version="1.0" standalone="no"?><calculation><cells/><callbackFunc/><func name="add">
        <string value="a string constant"/>
    </func></calculation>
 */
class CalculationParser extends Parser {
	private Parser funcHandler;
	public CalculationParser(AbstractParserFactory p_factory) {
		this.funcHandler = p_factory.createCalculationTokenParser();
	}
	
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateCalcNode) {
		Calculation c = new Calculation(p_parent);
		if (p_templateCalcNode != null) {
			// Only nl[0] is used: the first child becomes the root token and later children are
			// not read. The element needs at least one child for this index to exist.
			NodeWrapper[] nl = p_templateCalcNode.getChildren();
			CalculationToken t0 = (CalculationToken)this.funcHandler.parse(c, nl[0]);
			c.setRootToken( t0 );
		}
		
		return c;
	}
}
