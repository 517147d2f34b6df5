package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate style nodes to template Style objects.
 * 
 */
public class StyleParser extends Parser {

    /**
     * One color parser per style parser, reused for every style node.
     */
    private Parser colorHandler;

    public StyleParser(AbstractParserFactory parserFactory) {
        colorHandler = parserFactory.createColorParser();
    }

    /**
     * Creates an object from an intermediate style node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        Style style = new Style(parent);

        if (node != null) {
            style.setStartChar(node.getIntValue("@startChar"));
            style.setFontName(node.getStringValue("@font"));

            // Font metrics are stored scaled by 16
            int fontSize = node.getIntValue("@size");

            // A size of 10 is stored as 160.
            style.setFontSize(fontSize * 16);
            style.setWeight(node.getStringValue("@weight"));
            style.setFace(node.getStringValue("@face"));

            int ascent = node.getIntValue("@ascent");

            // Ascent and line height use the same factor of 16. An ascent of 8 is stored as 128.
            style.setAscent(ascent * 16);

            int lineHeight = node.getIntValue("@lineHeight");

            style.setLineHeight(lineHeight * 16);

            NodeWrapper colorNode = node.getChildByXPath("color");
            // colorNode is null when there is no color child, and it is still passed to the color
            // parser.
            ColorSetting colorSetting = (ColorSetting) colorHandler.parse(style,
                colorNode);

            style.setColor(colorSetting);
        }

        return style;
    }
}
