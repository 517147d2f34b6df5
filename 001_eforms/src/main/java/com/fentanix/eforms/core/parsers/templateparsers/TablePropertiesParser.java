/*
 * Parses a table's own properties cell by wiring the full set of cell sub-parsers from the factory
 * and reusing the shared parseBoth routine. Tag paths are overridden so that alignment and style
 * are read from under "display/".
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * This class provides a Table Properties Parser.
 *          
 */
public class TablePropertiesParser extends AbstractCellParser
{
	/**
	 * Class constructor
	 * 
	 * @param parserFactory		The factory to use to create parsers
	 */
	public TablePropertiesParser(AbstractParserFactory parserFactory)
	{
		// Every handler must be set here, because parseBoth uses the inherited handler fields
		// rather than this constructor's arguments.
		setFactory(parserFactory);
		this.attriHandler = parserFactory.createAttributesParser();
		this.roundingHandler = parserFactory.createRoundingParser();
		this.penHandler = parserFactory.createPenParser();
		this.fillHandler = parserFactory.createFillParser();
		this.rectHandler = parserFactory.createRectParser();
		this.textHandler = parserFactory.createTextParser();
		this.styleHandler = parserFactory.createStyleParser();
		this.boxHandler = parserFactory.createBoxParser();
		this.alignHandler = parserFactory.createAlignParser();
		this.formatterHandler = parserFactory.createFormatterParser();
		this.calcHandler = parserFactory.createCalculationParser();
		this.querySettingsHandler = parserFactory.createQuerySettingsParser();

		// Alignment and style paths are pointed under "display/", unlike the plain tags used
		// elsewhere.
		this.alignString = "display/textAlign";
		this.titleDividerLine = "titleDividerLine";
		this.styleTag = "display/textStyle";
	}
	
	public TemplateObject parse(TemplateObject parentObject, NodeWrapper nodeParam)
	{
		// The shared cell parsing is driven with its flag argument set to false.
		return super.parseBoth(parentObject, nodeParam, false);
	}
}
