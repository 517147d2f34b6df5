package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser;

/**
 * Parser for parsing version 3.0 query settings information.
 */
public class QuerySettingsParser30 extends QuerySettingsParser {

   /**
    * Constructor calls super and sets serviceTypeTag.
    */
   public QuerySettingsParser30(AbstractParserFactory factory) {
      super(factory);
      // This is assigned after super(), so the base constructor never sees it. In 3.0 templates
      // the service type is read from the pluginID attribute.
      serviceTypeTag = "@pluginID";
   }

}
