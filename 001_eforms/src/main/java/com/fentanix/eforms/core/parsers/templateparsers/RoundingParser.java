package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Rounding;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate rounding nodes to template Rounding objects.
 * 
 */
public class RoundingParser extends Parser {

    /**
     * Creates an object from an intermediate rounding node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        // With a null node the Rounding keeps its default corner values.
        Rounding round = new Rounding(parent);

        // Each corner is read independently, with no explicit fallback.
        if (node != null) {
            round.setTopLeft(node.getIntValue("@topLeft"));
            round.setTopRight(node.getIntValue("@topRight"));
            round.setBottomLeft(node.getIntValue("@bottomLeft"));
            round.setBottomRight(node.getIntValue("@bottomRight"));
        }

        return round;
    }
}
