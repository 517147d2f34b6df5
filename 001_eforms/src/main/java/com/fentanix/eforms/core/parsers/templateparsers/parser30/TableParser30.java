package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.TableParser;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for parsing tables in version 3.0 templates.
 */
public class TableParser30 extends TableParser {

   /**
    * Constructor calls super and sets the field and column tags.
    */
   public TableParser30(AbstractParserFactory factory) {
      super(factory);
      // The field and column tags replace the base values after super().
      fieldTag = "";
      columnTag = "column";
   }

   /**
    * Parses the table properties for the table, checking for and setting the
    * tab order.
    * @param node source XML node
    * @param table target table
    */
   protected void parseTableProperties(NodeWrapper node,
      TemplateTable table) {
      // The table properties must be set first, because the next lines call getTableProperties()
      // on the result to store the tab order.
      table.setTableProperties((TemplateCell)tablePropertiesHandler.parse(
         table, node));
      // The tab order is read from the table node's tableSettings/tabBehavior element, not from
      // the properties cell.
      int tabOrder = node.getIntValue("tableSettings/tabBehavior/@tabOrder");
      table.getTableProperties().setTabOrder(tabOrder);
   }

}
