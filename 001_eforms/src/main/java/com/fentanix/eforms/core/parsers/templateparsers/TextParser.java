/*
 * Parses a text XML node into a Text model. Text data, alignment, bounds, attributes, leading and
 * rotation are read first, then every style and every line start and width in document order.
 * Alignment, bounds and style parsing are delegated to factory-made parsers. Leading is scaled by
 * 16 on the way in.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Alignment;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * This class provides a Text Parser.
 *          
 */
public class TextParser extends Parser
{
	protected String dataTag = "textData";

	protected String alignTag = "textAlign";
	protected String styleTag = "textStyle";
	/**
	 * Each textLine element supplies one start and one width pair.
	 */
	protected String lineTag = "textLines/textLine";
	
	Parser rectHandler;
	Parser alignHandler;
	Parser styleHandler;
	AttributesParser attrHandler;
	
	/**
	 * Class constructor
	 * 
	 * @param parserFactory The factory to use to create parsers
	 */
	public TextParser(AbstractParserFactory parserFactory)
	{
		super();
		alignHandler = parserFactory.createAlignParser();
		attrHandler = parserFactory.createAttributesParser();
		rectHandler = parserFactory.createRectParser();
		styleHandler = parserFactory.createStyleParser();
	}

	/**
	 * A null node yields an empty Text with the given parent.
	 */
	public TemplateObject parse(TemplateObject parentObject, NodeWrapper nodeParam)
	{
		Text text = new Text(parentObject);
		if (nodeParam != null)
		{
			text.setText(nodeParam.getStringValue(dataTag));
			text.setAlignment((Alignment)alignHandler.parse(text, nodeParam.getChildByXPath(alignTag)));
			text.setBounds((Rect)rectHandler.parse(text, nodeParam.getChildByXPath("bounds")));
			text.setAttributes(attrHandler.parseAttributes(nodeParam.getChildByXPath("attributes")));
			parseLeading(nodeParam, text);
			// Only an empty rotation value is skipped. Any other text must be a valid integer, or
			// parseInt throws NumberFormatException.
			if(!"".equals(nodeParam.getStringValue("rotation")))
				text.setRotation(Integer.parseInt(nodeParam.getStringValue("rotation")));			
			
			// Styles are appended in document order, so the order of textStyle elements is
			// preserved.
			NodeWrapper [] styles = nodeParam.getChildrenByXPath(styleTag);
			for (int i=0; i<styles.length; i++)
			{
				 text.addStyle((Style)styleHandler.parse(text, styles[i]));
			}

			NodeWrapper [] lines = nodeParam.getChildrenByXPath(lineTag);
			for (int i=0; i<lines.length; i++)
			{
				 // Start and width are appended together, so index i in both lists describes the
				 // same line.
				 text.addLineStart(lines[i].getIntValue("@start"));
				 text.addLineWidth(lines[i].getIntValue("@width"));
			}
			
		}
		return text;		
	}

	/**
	 * Parses the leading from the specified XML node
	 * 
	 * @param node	The XML node to parse
	 * @param text	The model object to store the leading data 
	 */
	protected void parseLeading(NodeWrapper node, Text text)
	{
		String strLeading = node.getChildByXPath("leading").getInnerXml();
		
		// An empty value or "-1" leaves the leading unset. Otherwise the value is multiplied by
		// 16, so "12" becomes 192. Non-numeric text throws NumberFormatException.
		if (("".compareTo(strLeading) == 0) || ("-1".compareTo(strLeading) == 0))
			return;
		else
			//Scale the leading into the internal unit.
			text.setLeading(new Integer(strLeading).intValue() * 16);
	}
}
