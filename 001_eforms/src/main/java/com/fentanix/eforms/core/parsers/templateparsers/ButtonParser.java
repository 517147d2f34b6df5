/*
 * Builds a Button from its XML node. It reads the appearance (pen, fill, bounds, side flags,
 * rounding, style), the caption text and its style, the attributes and the tooltip, then the
 * command the button runs. The cmdCategory attribute picks one of five command forms: a builtin
 * function name, a custom command name, a hyperlink calculation, a literal target field, or a
 * parsed target-cell calculation. Every child parser is taken from the factory in the constructor,
 * and every parsed child gets the button as its parent.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.Box;
import com.fentanix.eforms.core.templatemodel.Button;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Rounding;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for Button
 */
class ButtonParser extends Parser {
	private AbstractParserFactory factory = null;
	private Parser textHandler;
	private Parser styleHandler;
	private AttributesParser attrHandler;
	private Parser penHandler;
	private Parser fillHandler;
	private Parser rectHandler;
	private Parser boxHandler;
	private Parser calculationHandler;
	private Parser inlineConcatFunctionHandler;
	
	public ButtonParser(AbstractParserFactory p_factory) {
		this.factory = p_factory;
		this.textHandler = this.factory.createTextParser();
		this.styleHandler = this.factory.createStyleParser();
		this.attrHandler = this.factory.createAttributesParser();
		this.penHandler = this.factory.createPenParser();
		this.fillHandler = this.factory.createFillParser();
		this.rectHandler = this.factory.createRectParser();
		this.boxHandler = this.factory.createBoxParser();
		this.calculationHandler = this.factory.createCalculationParser();
		this.inlineConcatFunctionHandler = p_factory.createInlineTextConcatFunctionParser();
	}
	
	public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateButtonNode) {
		Button button = new Button(p_parent);
		if (p_templateButtonNode != null) {
			button.setName(p_templateButtonNode.getStringValue("@name"));
			
			button.setPen((PenSettings)this.penHandler.parse(button, p_templateButtonNode.getChildByXPath("appearance/pen")));
			button.setFill((Fill)this.fillHandler.parse(button, p_templateButtonNode.getChildByXPath("appearance/fill")));
			button.setBounds((Rect)this.rectHandler.parse(button, p_templateButtonNode.getChildByXPath("appearance/bounds")));
			
			// The box parser is given the whole appearance node, so it reads the sideFlags there
			// as well as its own pen, fill and bounds. The resulting Box is stored as the button's
			// side settings.
			button.setButtonSideFlags((Box)this.boxHandler.parse(button, p_templateButtonNode.getChildByXPath("appearance")));
			
			button.setButtonText((Text)this.textHandler.parse(button, p_templateButtonNode.getChildByXPath("text")));
			// A single rounding number is applied to all four corners; for example rounding="4"
			// gives Rounding(4,4,4,4) on the bounds. For that reason the bounds must already be
			// set above.
			int round = p_templateButtonNode.getIntValue("appearance/@rounding");
			button.setRounding(p_templateButtonNode.getIntValue("appearance/@rounding"));
			// Just for convenience, Move the rounding to Rect.
			button.getBounds().setRounding(new Rounding(button, round, round, round, round));
			
			button.setStyle(p_templateButtonNode.getStringValue("appearance/@style"));
			button.setTextStyle((Style)this.styleHandler.parse(button, p_templateButtonNode.getChildByXPath("text/style")));
			button.setAttributes(this.attrHandler.parseAttributes(p_templateButtonNode.getChildByXPath("appearance/attributes")));
			button.setToolTip(p_templateButtonNode.getStringValue("screenTip"));
			
			// command-related stuff
			String commandType = p_templateButtonNode.getStringValue("@cmdCategory");
			// Categories are compared case-insensitively. An absent or unrecognised category
			// leaves the button with no command name, hyperlink or cell calculation.
			if ("builtin".equalsIgnoreCase(commandType)) {
				String functionName = p_templateButtonNode.getStringValue("@functionName");
				// Only a non-empty function name is stored as the command name.
				if (functionName != null && functionName.length() > 0) {
					button.setCommandName(functionName);
				}
			}
			else if ("customCmd".equalsIgnoreCase(commandType)) {
				String commandName = p_templateButtonNode.getStringValue("settings/command");
				if (commandName != null && commandName.length() > 0) {
					button.setCommandName(commandName);
				}
			}
			else if ("hyperlink".equalsIgnoreCase(commandType)) {
				// link calculation
				Calculation c = new Calculation(button);
				// The URL node goes to the inline text concatenation parser, and the token it
				// returns becomes the root of the link calculation.
				CalculationToken t0 = (CalculationToken)this.inlineConcatFunctionHandler.
                   parse(c, p_templateButtonNode.getChildByXPath("settings/URL"));
				c.setRootToken( t0 );
				
				button.setHyperlinkCalculation(c);
			}
			else if ("gotoCell".equalsIgnoreCase(commandType)) {
				// target cell as a literal field name
				String fieldName = p_templateButtonNode.getStringValue("settings/fieldName");
				if (fieldName != null && fieldName.length() > 0) {
					// A fixed field name is wrapped in a one-token calculation, so both gotoCell
					// forms give setCellCalculation the same kind of object. For example,
					// fieldName "Total" becomes a LiteralToken holding "Total".
					Calculation c = new Calculation(button);
					LiteralToken t0 = new LiteralToken(c);
					t0.initialize(new ValueImpl(fieldName));
					c.setRootToken( t0 );
					
					button.setCellCalculation(c);
				}
			}
			else if ("gotoCellCalc".equalsIgnoreCase(commandType)) {
				// In this form the target cell comes from a full calculation element, parsed by
				// the calculation parser.
				button.setCellCalculation((Calculation)this.calculationHandler.parse(button, p_templateButtonNode.getChildByXPath("settings/calculation")));
			}
		}
		
		
		return button;
	}
}
