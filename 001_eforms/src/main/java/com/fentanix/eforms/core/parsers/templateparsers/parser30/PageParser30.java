package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.PageParser;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * 3.0 Template parser.
 */
public class PageParser30 extends PageParser {

    /**
     * Constructor.
     * @param factory the parser factory
     */
    public PageParser30(AbstractParserFactory factory) {
        // All parsing is inherited. Only parsePageName differs: the name comes from the
        // symbolicName attribute and the label from the pageName child.
        super(factory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parsePageName(TemplatePage page, NodeWrapper parentXml) {
        // Read in the page name, stored as an attribute
        page.setName(parentXml.getStringValue("@symbolicName"));

        // Read the page label.
        page.setLabel(parentXml.getStringValue("pageName"));

        // Read the description text from the XML
        page.setDescription(parentXml.getStringValue("description"));
    }

}
