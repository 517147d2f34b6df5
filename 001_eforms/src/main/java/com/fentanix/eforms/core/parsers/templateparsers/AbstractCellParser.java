package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.Alignment;
import com.fentanix.eforms.core.templatemodel.Box;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Rounding;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.formatters.Formatter;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * AbstractCellParser is the superclass of parsers that build TemplateCell
 * objects from template XML nodes.
 * @see Parser
 */
public abstract class AbstractCellParser extends Parser
{
	protected AttributesParser attriHandler;
	protected Parser roundingHandler;
	protected Parser penHandler;
	protected Parser fillHandler;
	protected Parser rectHandler;
	protected Parser textHandler;
	protected Parser styleHandler;
	protected Parser boxHandler;
	protected Parser alignHandler;
	protected Parser formatterHandler;
	protected Parser calcHandler;
	protected Parser querySettingsHandler;
	
	/**
	 * Subclasses may reassign these XPaths; the parse methods read them on every call.
	 */
	protected String alignString = "display/textAlign";
	protected String styleTag = "display/textStyle";
	
	/**
	 * Element name used to build both the divider location path and the divider pen path.
	 */
	protected String titleDividerLine = "titleDividerLine";

    protected AbstractParserFactory factory;

	/**
	 * Default constructor of this class.  
	 */
	public AbstractCellParser() {
		
	}

	/**
	 * Parse a template cell with name, style, etc. filled in from the XML node And creates
	 * its target(data/text) field, etc.
	 * The leastTabOrderCell in page is also set here.
	 * Note: if wrapper is null, return empty template cell. 
	 */
	public TemplateObject parseBoth(TemplateObject parent, NodeWrapper wrapper, boolean addToCellArray)
	{
		// With a null wrapper the bare cell is returned: no names and no display settings. It is
		// not counted, even when addToCellArray is true.
		TemplateCell cell = new TemplateCell(parent);

        // if no node return empty template cell
        if (wrapper == null)
        	return cell;
                
		//Names are necessary for template to assign empty data holder to cell
		parseNames(wrapper, cell);
		// addToCellArray decides whether the cell takes the next index in the template's cell
		// count.
		parseDisplayRelated(cell, wrapper, addToCellArray);
		parseFormatAndChoiceLists(cell, wrapper);

		return cell;
	}

	protected void parseFormatAndChoiceLists(TemplateCell cell,
			NodeWrapper wrapper) {
		cell.setDataStyle((Style) styleHandler.parse(cell, wrapper.getChildByXPath(styleTag)));

		cell.setVisibleRowCount(1);
		cell.setPrintOnOverflow(wrapper.getBooleanValue("cell/dataOptions/@printOnOverflow", false));
		cell.setAutoShrink(wrapper.getBooleanValue("cell/dataOptions/@autoShrink", false));

		cell.setCheckboxStyleStr(wrapper.getStringValue("cell/format/checkboxFormat/@checkboxType"));
		if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE)	// no checkbox type given: fall back to the "type" attribute
			cell.setCheckboxStyleStr(wrapper.getStringValue("cell/format/checkboxFormat/@type"));
		cell.setCheckBoxHeight(wrapper.getIntValue("cell/format/checkboxFormat/@height", 0));
		cell.setCheckBoxWidth(wrapper.getIntValue("cell/format/checkboxFormat/@width", 0));
		cell.setFormatter((Formatter) formatterHandler.parse(cell, wrapper.getChildByXPath("cell/format")));

		NodeWrapper wrapper2 = wrapper.getChildByXPath("cell/calculation");
		// Each calculation is set only when its node exists; otherwise the cell keeps what it
		// already held.
		if (!wrapper2.isEmpty())
			cell.setCalculation((Calculation) calcHandler.parse(cell,wrapper2));
		wrapper2 = wrapper.getChildByXPath("cell/check");
		if (!wrapper2.isEmpty())
			cell.setCheckCalculation((Calculation) calcHandler.parse(cell,wrapper2));
		wrapper2 = wrapper.getChildByXPath("cell/tabcalculation");
		if (!wrapper2.isEmpty())
			cell.setTabCalculation((Calculation) calcHandler.parse(cell,wrapper2));
		
		cell.setHelpText(wrapper.getStringValue("cell/helpmessage")); 

		// A missing or unrecognised dataEntry value leaves the entry type Optional and the cell
		// enabled.
		String options = wrapper.getStringValue("cell/dataOptions/@dataEntry");
		boolean dataVisible = true;
		boolean dataIsLabel = false;
		EntryType entryType = EntryType.Optional;
		if(!("entryOptional".equalsIgnoreCase(options))) {
			if("entryRecommended".equalsIgnoreCase(options)) {
				entryType = EntryType.Recommended;
			} else if ("entryRequired".equalsIgnoreCase(options)){
				entryType = EntryType.Required;
			}
		}
		// displayOnly and dataIsLabel both disable the cell, and only dataIsLabel also shows the
		// data as a label. Both leave the entry type Optional.
		if ("displayOnly".equalsIgnoreCase(options))
			dataVisible = false;
		else if("dataIsLabel".equalsIgnoreCase(options)){
				dataVisible = false;
				dataIsLabel = true;
		}
		cell.setDisplayAsLabel(dataIsLabel);
		cell.setEnabled(dataVisible);
		cell.setEntryType(entryType);
		
		cell.setClusterID(wrapper.getIntValue("cell/dataOptions/@cluster", 0));
		if (cell.getClusterID() == 0)	// fall back to the checkbox format's cluster ID
			cell.setClusterID(wrapper.getIntValue("cell/format/checkboxFormat/@clusterID", 0));
		
		cell.setChoiceListName(wrapper.getStringValue("cell/useChoiceList/@name"));
		cell.setChoiceListStyleStr(wrapper.getStringValue("cell/useChoiceList/@style"));
		cell.setAllowOtherValues(wrapper.getBooleanValue("cell/useChoiceList/@allowOtherValues"));
		cell.setChoiceListAutoDisplay(wrapper.getBooleanValue("cell/useChoiceList/@autoDisplay"));

		wrapper2 = wrapper.getChildByXPath("cell/lookup");
		if(!wrapper2.isEmpty()){
			((QuerySettingsParser)querySettingsHandler).setType(QueryType.Lookup);
			cell.setLookupQuerySettings((QuerySettings) querySettingsHandler.parse(cell.getDataField(), wrapper2));
		}
		wrapper2 = wrapper.getChildByXPath("cell/autoIncrement/value/lookup");
		if(!wrapper2.isEmpty()){
			((QuerySettingsParser)querySettingsHandler).setType(QueryType.AutoIncrement);
			cell.setAutoIncrementQuerySettings((QuerySettings) querySettingsHandler.parse(cell.getDataField(), wrapper2));
		}
		
		// Only positive tab orders are stored. Among enabled cells on the page, the one with the
		// smallest tab order becomes the least-tab-order cell. The test is strict, so on a tie the
		// first parsed cell keeps the place. For example, tab orders 5, 2, 2 leave the second
		// cell, the first with 2.
		int tabOrder = wrapper.getIntValue("@tabOrder");
		if (tabOrder > 0) { 
			cell.setTabOrder(tabOrder);
			if (cell.isEnabled() == true) {
			// track the cell in a page whose tab order is first (the smallest)
				if (cell.getParentPage().getLeastTabOrderCell() == null)
					cell.getParentPage().setLeastTabOrderCell(cell);
				else if (cell.getTabOrder() < cell.getParentPage().
						getLeastTabOrderCell().getTabOrder())
					cell.getParentPage().setLeastTabOrderCell(cell);
			}
		}
	}
	
	/**
	 * Parse names and pass parsed values into <code>cell</code>.
	 * @param wrapper is cell node
	 * @param cell is a cell prepared for parsing 
	 */
	protected void parseNames(NodeWrapper wrapper, TemplateCell cell)
	{
		setNames(cell, wrapper.getStringValue("@name"));
	}

	/**
	 * The data field is mounted under the same string as the cell name.
	 */
	protected void setNames(TemplateCell cell, String cellName) {
		cell.setName(cellName);
		cell.mountDataField(cellName);
	}

	/**
	 * Parse all display relevant features and pass these values into created cell
	 */
	protected void parseDisplayRelated(TemplateCell cell, NodeWrapper wrapper, boolean addToCellArray)
	{
		// Data and title areas each get their own fill, pen, rounding and side flags. Each handler
		// is called whether or not its node exists, so defaults come from the handler.
		cell.setVisibleRowCount(1);
		cell.setDataFill((Fill) fillHandler.parse(cell, wrapper.getChildByXPath("display/fill")));
		cell.setDataPen((PenSettings) penHandler.parse(cell, wrapper.getChildByXPath("display/pen")));
		cell.setDataRounding((Rounding) roundingHandler.parse(cell, wrapper.getChildByXPath("display/rounding")));
		cell.setDataAlignment((Alignment) alignHandler.parse(cell, wrapper.getChildByXPath(alignString)));
		cell.setDataSideFlags((Box) boxHandler.parse(cell, wrapper.getChildByXPath("display")));
		
		cell.setTitleFill((Fill) fillHandler.parse(cell, wrapper.getChildByXPath("display/title/fill")));
		cell.setTitlePen((PenSettings) penHandler.parse(cell, wrapper.getChildByXPath("display/title/pen")));
		cell.setTitleRounding((Rounding) roundingHandler.parse(cell, wrapper.getChildByXPath("display/title/rounding")));
		cell.setTitlePositionStr(wrapper.getStringValue("display/title/@position"));
		cell.setTitleText((Text) textHandler.parse(cell, wrapper.getChildByXPath("display/title/text")));
		cell.setTitleSideFlags((Box) boxHandler.parse(cell, wrapper.getChildByXPath("display/title")));
		
		NodeWrapper combs = wrapper.getChildByXPath("display/combs");
		// The comb count is one less than the number of comb children: five comb nodes give a
		// count of 4.
		if (!combs.isEmpty())
			cell.setCombCount(combs.getChildrenByXPath("comb").length - 1);
				
		cell.setDividerPosition(wrapper.getIntValue("display/title/" + titleDividerLine + "/@location", 0));
		cell.setDivPen((PenSettings) penHandler.parse(cell, wrapper.getChildByXPath("display/title/" + titleDividerLine + "/pen")));
		
		// A transparent divider pen removes the shared edge between title and data. Position 0
		// puts the title left of the data, 1 above, 2 right and 3 below. Any other position leaves
		// the side flags as parsed.
		if (cell.getDivPen().isTransparent()) // if divider is transparent
		{
			switch (cell.getTitlePosition())	// consider it as no divider at all
			{
			case 0:
				cell.getTitleSideFlags().setSideRight(false); // hide right title divider line
				cell.getDataSideFlags().setSideLeft(false); // hide left data divider line
				break;
			case 1:
				cell.getTitleSideFlags().setSideBottom(false); // hide bottom title divider line
				cell.getDataSideFlags().setSideTop(false); // hide top data divider line
				break;
			case 2:
				cell.getTitleSideFlags().setSideLeft(false); // hide left title divider line
				cell.getDataSideFlags().setSideRight(false); // hide right data divider line
				break;
			case 3:
				cell.getTitleSideFlags().setSideTop(false); // hide top title divider line
				cell.getDataSideFlags().setSideBottom(false); // hide bottom data divider line
				break;
			}
		}

		cell.setAttributes(attriHandler.parseAttributes(wrapper.getChildByXPath("display/attributes")));
		cell.setRulesOn(wrapper.getBooleanValue("display/ruleLines/@isOn", false));
		// byFontSize is stored as rule height -1; any other value is read as an integer,
		// defaulting to 0. A height of -1 still gets a rule pen, since only 0 skips it.
		if ("byFontSize".equals(wrapper.getStringValue("display/ruleLines/@rowHeight"))) {
			cell.setRuleHeight(-1);
		} else
			cell.setRuleHeight(wrapper.getIntValue("display/ruleLines/@rowHeight", 0));
		if (cell.getRuleHeight() != 0)	// otherwise the rule pen is left unset
			cell.setRulePen((PenSettings) penHandler.parse(cell, wrapper.getChildByXPath("display/ruleLines/pen")));
		
		cell.setBounds((Rect) rectHandler.parse(cell, wrapper.getChildByXPath("display/bounds")));

		// register the cell in the template's cell count
		if (addToCellArray)
		{
			// The cell takes the current count as its index, then the count grows by one, so
			// indexes run 0, 1, 2 in parse order. With 3 cells counted, this cell gets index 3 and
			// the count becomes 4.
			TemplateImpl template = cell.getParentTemplate();
			int count = template.getCellCount();
			cell.setIndex(count);
			template.setCellCount(++count);
		}
	}
	
    /**
     * Getter method for factory property
     */
    public AbstractParserFactory getFactory() {
        return factory;
    }

    /**
     * Setter method for factory property
     */
    public void setFactory(AbstractParserFactory factory) {
        this.factory = factory;
    }
}
