/*
 * Sets up a cell parser by filling the handler fields and XPath strings inherited from
 * AbstractCellParser, then hands the actual parsing to that class's parseBoth with true as the
 * flag.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for Cell
 */
public class CellParser extends AbstractCellParser {
    public CellParser(AbstractParserFactory p_factory) {
        setFactory( p_factory );
        attriHandler = p_factory.createAttributesParser();
        roundingHandler = p_factory.createRoundingParser();
        penHandler = p_factory.createPenParser();
        fillHandler = p_factory.createFillParser();
        rectHandler = p_factory.createRectParser();
        textHandler = p_factory.createTextParser();
        styleHandler = p_factory.createStyleParser();
        boxHandler = p_factory.createBoxParser();
        alignHandler = p_factory.createAlignParser();
        formatterHandler = p_factory.createFormatterParser();
        calcHandler = p_factory.createCalculationParser();
        querySettingsHandler = p_factory.createQuerySettingsParser();
        // These strings are XPath locations read by the inherited parsing code; here text
        // alignment and text style are taken from under the display element.
        alignString = "display/textAlign";
        styleTag = "display/textStyle";
        titleDividerLine = "titleDividerLine";
    }
    
    public TemplateObject parse(TemplateObject p_parent, NodeWrapper p_templateCellNode) {
        // The handler fields and strings set in the constructor must all be in place before this
        // call, because parseBoth works from them.
        return super.parseBoth(p_parent, p_templateCellNode, true );
    }
    
}
