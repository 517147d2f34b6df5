package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate pen nodes to template pen objects.
 * 
 */
class PenParser extends Parser {

    /**
     * One color parser per pen parser, reused for every pen node.
     */
    private Parser colorHandler;

    public PenParser(AbstractParserFactory parserFactory) {
        colorHandler = parserFactory.createColorParser();
    }

    /**
     * Creates an object from an intermediate pen node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        PenSettings penSettings = new PenSettings(parent);

        if (node != null) {
            penSettings.setLineType(node.getStringValue("@type"));
            penSettings.setDash(node.getStringValue("@dash"));
            penSettings.setPattern(node.getIntValue("@pattern"));
            penSettings.setWidth(node.getIntValue("@width"));
            // Transparent falls back to false. The other attributes are read with no explicit
            // fallback.
            penSettings.setTransparent(node.getBooleanValue("@transparent", false));

            NodeWrapper colorNode = node.getChildByXPath("color");
            // colorNode is null when there is no color child. It is still passed on, and whatever
            // comes back is set as the pen color.
            ColorSetting colorSetting = (ColorSetting) colorHandler.parse(penSettings, colorNode);

            penSettings.setColor(colorSetting);
        }

        return penSettings;
    }
}
