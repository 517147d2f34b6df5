package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.RectParser;

/**
 * Parser for parsing version 3.0 rectangle information.
 */
public class RectParser30 extends RectParser {

   /**
    * Constructor sets base XML path.
    */
   public RectParser30() {
      // This runs after the implicit super() and replaces any base default with an empty tag.
      baseTag = "";
   }

}
