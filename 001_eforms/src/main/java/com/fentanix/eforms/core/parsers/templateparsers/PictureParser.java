package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Picture;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 *
 * Utility class to handle the parsing of intermediate picture nodes
 * to template picture objects.
 * 
 *
 */
class PictureParser extends Parser
{

    private AttributesParser attriHandler;
    private Parser rectHandler;

    public PictureParser(AbstractParserFactory parserFactory)
    {
        attriHandler = parserFactory.createAttributesParser();
        rectHandler = parserFactory.createRectParser();
    }

    /**
     * Creates an object from an intermediate picture node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    public TemplateObject parse(TemplateObject parent, NodeWrapper node)
    {
        Picture pic = new Picture(parent);

        if (node != null)
        {
            // Rotation is parsed only when the text is not empty. Integer.parseInt throws
            // NumberFormatException for non-numeric text.
            if (!"".equals(node.getStringValue("rotation")))
            {
                pic.setRotation(Integer.parseInt(node.getStringValue("rotation")));
            }

            pic.setFormatStr(node.getStringValue("lowRes/@content-type"));

            pic.setLowResContent(node.base64Decode("lowRes"));
            pic.setWebContent(node.base64Decode("webImage"));

            // Both parts fall back to 100, so a missing scale gives 100/100 = 1.0.
            int webScaleNumer = node.getIntValue("webImage/@scaleNumer", 100);
            int webScaleDenom = node.getIntValue("webImage/@scaleDenom", 100);

            // Casting before dividing avoids integer division: 150/100 gives 1.5, not 1. The
            // division is float, so a zero denominator gives Infinity or NaN rather than an
            // exception.
            pic.setWebScale((float) webScaleNumer / (float) webScaleDenom);
            pic.setAttributes(attriHandler.parseAttributes(node.getChildByXPath("attributes")));

            NodeWrapper boundsNode = node.getChildByXPath("bounds");
            Rect bounds = (Rect) rectHandler.parse(pic, boundsNode);

            pic.setBounds(bounds);

            NodeWrapper url = node.getChildByXPath("url");
            // The url child is optional. Without it the reference URL is left unset.
            if (url != null)
            {
                pic.setRefURL(url.getStringValue());
            }
        }

        return pic;
    }
}
