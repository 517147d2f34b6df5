package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.TextParser;

/**
 * Parser for parsing version 3.0 text information.
 */
public class TextParser30 extends TextParser {

   /**
    * Constructor calls super and sets XML paths.
    */
   public TextParser30(AbstractParserFactory factory) {
      super(factory);
      // These paths are relative to the text node. lineTag selects each line element under lines.
      dataTag = "data";
      alignTag = "align";
      styleTag = "style";
      lineTag = "lines/line";
   }

}
