package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.TablePropertiesParser;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parser for parsing version 3.0 table properties information.
 */
public class TablePropertiesParser30 extends TablePropertiesParser {

   /**
    * Constructor calls super and sets XML paths.
    */
   public TablePropertiesParser30(AbstractParserFactory factory) {
      // Paths are set after super() so they replace base values. In 3.0, align and style sit under
      // a cell element while the divider line sits directly under the node. Names, format and
      // choice lists stay unparsed because those overrides are empty.
      super(factory);
      alignString = "cell/align";
      styleTag = "cell/style";
      titleDividerLine = "dividerLine";
   }

   /**
    * Overridden to do nothing; names are not parsed here.
    * @param node source node to parse
    * @param cell cell to parse
    */
   protected void parseNames(NodeWrapper node, TemplateCell cell) {
   }

   /**
    * Overridden to do nothing; format and choice lists are not parsed here.
    * @param node source XML node
    * @param cell table cell to parse
    */
   protected void parseFormatAndChoiceLists(TemplateCell cell,
      NodeWrapper node) {
   }

}
