package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Polygon;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate polygon nodes to template polygon objects.
 * 
 */
class PolygonParser extends Parser {

    private Parser penHandler;
    private Parser fillHandler;
    private AttributesParser attriHandler;
    private Parser rectHandler;

    public PolygonParser(AbstractParserFactory parserFactory) {
        penHandler = parserFactory.createPenParser();
        fillHandler = parserFactory.createFillParser();
        attriHandler = parserFactory.createAttributesParser();
        rectHandler = parserFactory.createRectParser();
    }

    /**
     * Creates an object from an intermediate polygon node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        Polygon poly = new Polygon(parent);

        if (node != null) {
            // Pen, fill, bounds and attributes are each looked up as a child. A missing child is
            // passed on as null, and poly is the parent of every sub-object.
            NodeWrapper penNode = node.getChildByXPath("pen");
            PenSettings pen = (PenSettings) penHandler.parse(poly, penNode);

            poly.setPen(pen);

            NodeWrapper fillNode = node.getChildByXPath("fill");
            Fill fill = (Fill) fillHandler.parse(poly, fillNode);

            poly.setFill(fill);

            // Grab the bounds
            NodeWrapper bounds = node.getChildByXPath("bounds");
            Rect polyBounds = (Rect) rectHandler.parse(poly, bounds);

            poly.setBounds(polyBounds);

            NodeWrapper attrs = node.getChildByXPath("attributes");

            poly.setAttributes(attriHandler.parseAttributes(attrs));

            // Grab the points array
            NodeWrapper[] pointNodes = node.getChildrenByXPath("points/item");
            // One row per points/item, each holding {x, y}. Three items give int[3][2], such as
            // {{0,0},{10,0},{5,8}}. With no items the array has length zero rather than being
            // null.
            int[][] points = new int[pointNodes.length][];

            // Point order follows document order, which sets the order of the polygon's vertices.
            for (int i = 0; i < pointNodes.length; i++) {
                points[i] = new int[2];
                points[i][0] = pointNodes[i].getIntValue("@x");
                points[i][1] = pointNodes[i].getIntValue("@y");
            }

            poly.setPoints(points);
        }

        return poly;
    }
}
