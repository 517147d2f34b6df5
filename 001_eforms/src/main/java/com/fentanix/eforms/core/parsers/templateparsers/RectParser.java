package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate nodes containing rect specification
 * to template Rect objects.
 * 
 */
public class RectParser extends Parser {

    /**
     * Creates a new rect parser.
     */
    public RectParser() {
        // Field initializers run before this body, so "rect/" replaces "". Paths then read like
        // "rect/@left" beneath the node passed in.
        baseTag = "rect/";
    }

    /**
     * Creates an object from an intermediate node containing a rect specification.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        Rect result = new Rect(parent);

        if (node != null) {
            // Left maps to X and top maps to Y.
            result.setX(node.getIntValue(baseTag + "@left"));
            result.setY(node.getIntValue(baseTag + "@top"));
            result.setWidth(node.getIntValue(baseTag + "@width"));
            result.setHeight(node.getIntValue(baseTag + "@height"));
        }

        return result;
    }

    // 
    // Member data
    //
    protected String baseTag = "";
}
