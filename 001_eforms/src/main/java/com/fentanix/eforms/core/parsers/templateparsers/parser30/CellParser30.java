package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractCellParser;
import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * 3.0 Template parser.
 */
public class CellParser30 extends AbstractCellParser {

    /**
     * Constructor.
     * @param factory the parser factory
     */
    public CellParser30(AbstractParserFactory factory) {
        // Store the parser factory we'll use that knows what kind of parsers to create
        setFactory(factory);

        // Add additional handlers for XML Elements
        attriHandler = factory.createAttributesParser();
        roundingHandler = factory.createRoundingParser();
        penHandler = factory.createPenParser();
        fillHandler = factory.createFillParser();
        rectHandler = factory.createRectParser();
        textHandler = factory.createTextParser();
        styleHandler = factory.createStyleParser();
        boxHandler = factory.createBoxParser();
        alignHandler = factory.createAlignParser();
        formatterHandler = factory.createFormatterParser();
        calcHandler = factory.createCalculationParser();
        querySettingsHandler = factory.createQuerySettingsParser();

        // Setup xpaths first so we don't do it every time we parse a cell
        alignString = "cell/align";
        styleTag = "cell/style";

        titleDividerLine = "dividerLine";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseFormatAndChoiceLists(TemplateCell cell, NodeWrapper parentXml) {
        // Set the style.
        cell.setDataStyle((Style) styleHandler.parse(cell, parentXml.getChildByXPath(styleTag)));

        // default to 1 line for eForms 3.0 templates.
        cell.setVisibleRowCount(1);

        // Parse xml cell options if they exist.
        cell.setPrintOnOverflow(parentXml.getBooleanValue("cell/options/@printOnOverflow", false));
        cell.setAutoShrink(parentXml.getBooleanValue("cell/options/@autoShrink", false));

        // Parse other formatting attributes.
        cell.setCheckboxStyleStr(parentXml.getStringValue("cell/checkbox/@type"));
        // Missing checkbox height or width becomes 0.
        cell.setCheckBoxHeight(parentXml.getIntValue("cell/checkbox/@height", 0));
        cell.setCheckBoxWidth(parentXml.getIntValue("cell/checkbox/@width", 0));

        // Parse tab calculation.
        NodeWrapper tabCalcWrapper = parentXml.getChildByXPath("cell/tabcalculation/calculation");
        // The tab calculation is only parsed and set when the element exists, so a cell without
        // one keeps its current tab calculation.
        if (!tabCalcWrapper.isEmpty()) {
            cell.setTabCalculation((Calculation) calcHandler.parse(cell, tabCalcWrapper));
        }

        // Parse Help Text.
        cell.setHelpText(parentXml.getStringValue("cell/helpmessage"));

        // Parse TabOrder.
        int tabOrder = parentXml.getIntValue("cell/@tabOrder");
        // Only a positive tab order is stored; zero or negative leaves the cell's tab order
        // untouched and keeps it out of the page's first-tab search.
        if (tabOrder > 0) {
            cell.setTabOrder(tabOrder);
            // Determines the TabOrder of the cell for the Page it resides in.
            // If this is the lowest tab ordered cell that is not read-only.
            if (cell.isEnabled()) {
                // A disabled cell never becomes the page's least tab order cell. This relies on
                // the cell's enabled state being set before this method runs.
                if (cell.getParentPage().getLeastTabOrderCell() == null) {
                    // First cell iterated will be stored as it's the only one we know of so far.
                    cell.getParentPage().setLeastTabOrderCell(cell);
                } else {
                    // Strict less-than means that, of two cells with equal tab order, the one
                    // parsed first stays the least.
                    if (cell.getTabOrder() < cell.getParentPage().getLeastTabOrderCell().getTabOrder()) {
                        // Found a cell with a lower tab order.
                        cell.getParentPage().setLeastTabOrderCell(cell);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseNames(NodeWrapper parentXml, TemplateCell cell) {
        setNames(cell, parentXml.getStringValue("dataField/@symbolicName"));
    }

    /**
     * Parse a template object.
     * @param object The Java Object form of the parsed XML.
     * @param xml The XML representation of the template object.
     * @return The Java Object form of the parsed XML.
     */
    @Override
    public TemplateObject parse(TemplateObject object, NodeWrapper xml) {
        // Shared parsing logic; the flag counts the cell in the template's cell array.
        return super.parseBoth(object, xml, /*addToCellArray*/ true);
    }
}
