/*
 * Builds a TemplateTable from a table XML node. Flags, heights and two pens are read straight from
 * the node: one pen for the title divider line and one for the row rule lines. The
 * table-properties cell is then built through a separate parser. Each column field is turned into
 * a TemplateCell and registered with the table, its page and its template. Columns copy their tab
 * order, row count and row height from the table, so the table properties must be parsed before
 * the column loop runs.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * 
 * This class provides a Table Parser.
 *          
 */
public class TableParser extends Parser
{
	protected String fieldTag = "field";
	/**
	 * Built once from fieldTag when the field is initialised, so "column/field". Reassigning
	 * fieldTag later does not change this path.
	 */
	protected String columnTag = "column/" + fieldTag;
	protected String titleDividerLine = "dividerLine";
	
	protected Parser fillHandler;
	protected Parser cellHandler;
	protected Parser tablePropertiesHandler;
	protected Parser penHandler;
	protected AttributesParser attrHandler;
	/**
	 * Class constructor
	 * 
	 * @param parserFactory	The factory to use to create parsers
	 */
	public TableParser(AbstractParserFactory parserFactory)
	{
		super();
		fillHandler = parserFactory.createFillParser();
		cellHandler = parserFactory.createCellParser();
		tablePropertiesHandler = parserFactory.createTablePropertiesParser();
		attrHandler = parserFactory.createAttributesParser();
	}

	public TemplateObject parse(TemplateObject parentObject, NodeWrapper nodeParam)
	{
		TemplateTable table = new TemplateTable(parentObject);
		if (nodeParam != null)
		{
			// Alternate row fill is optional. When the node is absent, the wrapper is empty and
			// the table's alternate fill is left unset.
			NodeWrapper altFill = nodeParam.getChildByXPath("tableSettings/alternateRowFill/fill");
			if (!altFill.isEmpty()) table.setAltFill((Fill)fillHandler.parse(table, altFill));
			
			table.setShowTitle(nodeParam.getBooleanValue("tableSettings/@showTableTitle", false));
			table.setTableTitleHeight(nodeParam.getIntValue("tableSettings/@tableTitleHeight", 0));
			// Divider location and the divider pen come from the "display/title/dividerLine"
			// subtree, so each path below is that prefix plus a pen attribute.
			table.setDividerPosition(nodeParam.getIntValue("display/title/"+ titleDividerLine + "/@location", 0));
			// The divider pen and its color take parentObject, not the new table, as their owner.
			// The row pen below does the same.
			PenSettings dividerPen = new PenSettings(parentObject);
			dividerPen.setLineType(nodeParam.getStringValue("display/title/"+ titleDividerLine + "/pen/@type"));
			dividerPen.setDash(nodeParam.getStringValue("display/title/"+ titleDividerLine + "/pen/@dash"));
			dividerPen.setPattern( nodeParam.getIntValue("display/title/"+ titleDividerLine + "/pen/@pattern"));
			dividerPen.setWidth(nodeParam.getIntValue("display/title/"+ titleDividerLine + "/pen/@width"));
			dividerPen.setTransparent(nodeParam.getBooleanValue("display/title/"+ titleDividerLine + "/pen/@transparent", false));
			ColorSetting dividerColor = new ColorSetting(parentObject);
			dividerColor.setRed(nodeParam.getIntValue("display/title/"+ titleDividerLine + "/pen/color/@r"));
			dividerColor.setGreen(nodeParam.getIntValue("display/title/"+ titleDividerLine + "/pen/color/@g"));
			dividerColor.setBlue(nodeParam.getIntValue("display/title/"+ titleDividerLine + "/pen/color/@b"));
			dividerPen.setColor(dividerColor);
			table.setDivPen(dividerPen);
			
			table.setShowColumnTitles(nodeParam.getBooleanValue("tableSettings/@showColumnTitles", false));
			table.setColumnTitleHeight(nodeParam.getIntValue("tableSettings/@columnTitleHeight", 0));
			table.setRowHeight(nodeParam.getIntValue("tableSettings/@rowHeight", 0));
			
			// Rule-line pen settings come from "display/ruleLines/pen", read the same way as the
			// divider pen.
			PenSettings rowPen = new PenSettings(parentObject);
			rowPen.setLineType(nodeParam.getStringValue("display/ruleLines/pen/@type"));
			rowPen.setDash(nodeParam.getStringValue("display/ruleLines/pen/@dash"));
			rowPen.setPattern( nodeParam.getIntValue("display/ruleLines/pen/@pattern"));
			rowPen.setWidth(nodeParam.getIntValue("display/ruleLines/pen/@width"));
			rowPen.setTransparent(nodeParam.getBooleanValue("display/ruleLines/pen/@transparent", false));
			ColorSetting rowColor = new ColorSetting(parentObject);
			rowColor.setRed(nodeParam.getIntValue("display/ruleLines/pen/color/@r"));
			rowColor.setGreen(nodeParam.getIntValue("display/ruleLines/pen/color/@g"));
			rowColor.setBlue(nodeParam.getIntValue("display/ruleLines/pen/color/@b"));
			rowPen.setColor(rowColor);
			table.setRowPen(rowPen);
			
			table.setExpandableRows(nodeParam.getBooleanValue("tableSettings/@expandableRows", false));
			table.setTabDirectionStr(nodeParam.getStringValue("tableSettings/tabBehavior/@tabDirection"));
			table.setShowScrollBar(nodeParam.getBooleanValue("tableSettings/scrolling/@showScrollbar", false));
			table.setShowScrollBarAlways(nodeParam.getBooleanValue("tableSettings/scrolling/@showAlways", false));			
			table.setExitTableWhenStr(nodeParam.getStringValue("tableSettings/tabBehavior/@exitTableWhen"));

			
			//parse the table properties
			parseTableProperties(nodeParam, table);
			// The table carries the same attributes that were parsed into its properties cell.
			table.setAttributes(table.getTableProperties().getAttributes());
			
			//parse the columns
			NodeWrapper [] columns = nodeParam.getChildrenByXPath(columnTag);
			// Only field nodes under column elements become columns. The direct field child is the
			// properties cell.
			for (int i=0; i<columns.length; i++)
			{
				TemplateCell column = (TemplateCell)cellHandler.parse(table, columns[i]);
				column.setTabOrder(table.getTableProperties().getTabOrder());
				// Sub tab order is 1-based, in document order. The third column gets 3, and every
				// column shares the table's tab order.
				column.setSubTabOrder(i+1);
				column.setVisibleRowCount(table.getRowCount());
				column.setRowHeight(table.getRowHeight());
				
			    // Each column is added to three collections, the table, its page and its template.
			    // Published columns also go into both published lists.
			    table.getColumns().add(column);
			    table.getParentPage().getCells().add(column);
			    table.getParentTemplate().getCells().add(column);
			    if (column.isPublished())
			    	{
			    	table.getParentPage().getPublishedCells().add(column);
			    	table.getParentTemplate().getPublishedCells().add(column);
			    	}
                if(column.isEnabled())
				{				
					// Only enabled columns compete for the page's lowest-tab-order cell. All
					// columns share one tab order and the test is strict, so only the first
					// enabled column can replace a cell with a higher order. A later column with
					// an equal value never does.
					if(column.getParentPage().getLeastTabOrderCell() == null)
						column.getParentPage().setLeastTabOrderCell(column);
					else  if(column.getTabOrder() < column.getParentPage().getLeastTabOrderCell().getTabOrder())
						column.getParentPage().setLeastTabOrderCell(column); 
				}
				
			}
		}
		return table;		
	}
	
	/**
	 * Parses the table properties node
	 * 
	 * @param node	The XML node to parse
	 * @param table	The model object being parsed
	 */
	protected void parseTableProperties(NodeWrapper node, TemplateTable table)
	{
		// Table properties come from the table node's direct "field" child, not from a column
		// field.
		table.setTableProperties((TemplateCell)tablePropertiesHandler.parse(table, node.getChildByXPath(fieldTag)));
		
	}
}
