package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.FormatterParser;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Arrays;

/**
 * 3.0 Template parser.
 */
public class FormatterParser30 extends FormatterParser {

    /**
     * Constructor.
     */
    public FormatterParser30() {
        // 3.0 Templates had a blank string field there.
        formatString = "";
    }

    /**
     * Parse the tokens and literals.
     * @param dateTimeTokenElement The DateTime token element.
     * @return The tokens.
     */
    @Override
    public String parseDateTimeToken(NodeWrapper dateTimeTokenElement) {
        String returnString = "";

        // Null or empty input yields an empty string, not null.
        if (dateTimeTokenElement == null || dateTimeTokenElement.isEmpty()) {
            return returnString;
        }

        String elementName = dateTimeTokenElement.getNodeName();
        // Elements other than token or literal also yield an empty string.
        if ("token".equals(elementName)) {
            returnString = dateTimeTokenElement.getStringValue("@tokenValue");

        } else if ("literal".equals(elementName)) {
            returnString = dateTimeTokenElement.getStringValue();
        }

        return returnString;
    }

    /**
     * Parse the signed fields.
     * @param formatElement the root element for the formatter xml
     * @return An array of the names of the signed cells.
     */
    @Override
    public String[] parseSignedCells(NodeWrapper formatElement) {
        NodeWrapper[] signedFieldNodeArray = formatElement.getChildrenByXPath("signedFields/dataField");
        // No signedFields/dataField elements gives an empty array.
        String[] returnArray = new String[signedFieldNodeArray.length];

        for (int n = 0; n < signedFieldNodeArray.length; n++) {
            returnArray[n] = signedFieldNodeArray[n].getStringValue("@symbolicName");
        }
        // Object sorting in Java is stable, so names that differ only in case keep their document
        // order.
        Arrays.sort(returnArray, String.CASE_INSENSITIVE_ORDER);

        return returnArray;
    }

}
