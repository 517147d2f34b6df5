/*
 * Converts an intermediate page node into a TemplatePage, reading page attributes and then handing
 * each child element to a type-specific parser chosen by element name. The sub-parsers come from
 * the factory once, at construction, and are reused for every page this instance parses. Besides
 * filling the page, parse also registers fields, published fields, tables and buttons on the
 * owning template, so that template accumulates entries across all pages parsed into it.
 * parsePageName is the one hook subclasses can replace to read the name differently.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate page nodes to template page objects.
 * 
 */
public class PageParser extends Parser {

    /**
     * One handler per recognised child element name; each is obtained from the factory in the
     * constructor and is shared by every call to parse.
     */
    private Parser cellHandler;
    private Parser tableHandler;
    private Parser textHandler;
    private Parser lineHandler;
    private Parser boxHandler;
    private Parser ovalHandler;
    private Parser polygonHandler;
    private Parser picHandler;
    private Parser arcHandler;
    private Parser buttonHandler;

    public PageParser(AbstractParserFactory parserFactory) {
        cellHandler = parserFactory.createCellParser();
        tableHandler = parserFactory.createTableParser();
        textHandler = parserFactory.createTextParser();
        lineHandler = parserFactory.createLineParser();
        boxHandler = parserFactory.createBoxParser();
        ovalHandler = parserFactory.createOvalParser();
        polygonHandler = parserFactory.createPolygonParser();
        picHandler = parserFactory.createPictureParser();
        arcHandler = parserFactory.createArcParser();
        buttonHandler = parserFactory.createButtonParser();
    }

    /**
     * Creates an object from an intermediate page node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        // The parent must be a TemplateImpl, because fields, tables and buttons are added to its
        // template-wide lists as well as to the page.
        TemplateImpl parentTemplate = (TemplateImpl) parent;
        TemplatePage page = new TemplatePage(parent);

        // A null node still returns a page linked to its parent, just with none of these values
        // set and no objects.
        if (node != null) {
            page.setNumber(node.getIntValue("@number"));
            parsePageName(page, node);
            page.setTabVisible(node.getBooleanValue("@pageTab"));
            // Defaults keep a missing attribute harmless: with no multipart attribute the part
            // count is 1, and without print or includesLabelText the page is printable and counts
            // as having its label text in the image.
            page.setPartCount(node.getIntValue("@multipart", 1));
            page.setPrintable(node.getBooleanValue("@print", true));
            page.setTextInImage(node.getBooleanValue(
                "pageImage/@includesLabelText", true));
            page.setHeight(node.getIntValue("customPageSize/@height"));
            page.setWidth(node.getIntValue("customPageSize/@width"));
            // The null default tells a missing image apart from one that is present, so decoding
            // and setImage run only when content exists.
            String encodedImage = node.getStringValue("pageImage/content", null);

            if (encodedImage != null) {
                byte[] decodedImage = ConversionUtils.base64DecodeString(
                    encodedImage);

                page.setImage(decodedImage);
            }

            NodeWrapper[] children = node.getChildren();

            // Children are handled in document order, so the page's object list keeps the same
            // order.
            for (int i = 0; i < children.length; i++) {
                TemplateObject obj = null;
                String nodeName = children[i].getNodeName();

                // A field goes into both the page's and the template's cell lists, and into both
                // published lists as well when it reports itself as published.
                if ("field".equals(nodeName)) {
                    obj = cellHandler.parse(page, children[i]);
                    page.getCells().add((TemplateCell) obj);
                    parentTemplate.getCells().add((TemplateCell) obj);

                    if (((TemplateCell) obj).isPublished()) {
                        page.getPublishedCells().add((TemplateCell) obj);
                        parentTemplate.getPublishedCells().add((TemplateCell) obj);
                    }
                } else if ("table".equals(nodeName)) {
                    obj = tableHandler.parse(page, children[i]);
                    // Tables are recorded on the template as well as among the page's objects.
                    parentTemplate.getTables().add(obj);
                } else if ("text".equals(nodeName)) {
                    obj = textHandler.parse(page, children[i]);
                } else if ("line".equals(nodeName)) {
                    obj = lineHandler.parse(page, children[i]);
                } else if ("box".equals(nodeName)) {
                    obj = boxHandler.parse(page, children[i]);
                } else if ("oval".equals(nodeName)) {
                    obj = ovalHandler.parse(page, children[i]);
                } else if ("polygon".equals(nodeName)) {
                    obj = polygonHandler.parse(page, children[i]);
                } else if ("picture".equals(nodeName)) {
                    obj = picHandler.parse(page, children[i]);
                } else if ("arc".equals(nodeName)) {
                    obj = arcHandler.parse(page, children[i]);
                } else if ("button".equals(nodeName)) {
                    obj = buttonHandler.parse(page, children[i]);
                    // Buttons are likewise recorded template-wide, in addition to the page
                    // objects.
                    parentTemplate.getButtons().add(obj);
                }

                // A child with an unrecognised name leaves obj null and is skipped rather than
                // added.
                if (obj != null) {
                    page.getObjects().add(obj);
                }
            }
        }

        return page;
    }

    /**
     * Parses the name of the page, and sets it on the {@link TemplatePage}.
     * Here the name is read from the name attribute.
     *
     * @param page the {@link TemplatePage} on which to set the name.
     * @param node the node to parse.
     */
    protected void parsePageName(TemplatePage page, NodeWrapper node) {
        // Subclasses may override this to take the name from somewhere other than the name
        // attribute.
        page.setName(node.getStringValue("@name"));
    }
}
