package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.HttpQuerySettingsParser;
import com.fentanix.eforms.core.queries.HttpQuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Hashtable;

/**
 * 3.0 Template parser.
 */
public class HttpQuerySettingsParser30 extends HttpQuerySettingsParser {

    // The common part of XPath up to keys.
    private String prefix;

    /**
     * Constructor.
     * @param factory the parser factory
     * @param queryType The type of query settings.
     */
    public HttpQuerySettingsParser30(AbstractParserFactory factory, QueryType queryType) {
        // super must run first because setPrefix reads queryType, and the prefix must exist before
        // the keys below are built from it.
        super(factory, queryType);
        // Set local fields.
        setPrefix();

        // Set XPaths for all the keys.

        // The key used to identify the correct Encoding to use for Parsing and
        // Adapting the stream.
        postFormatKey = prefix + "@class";

        // Denotes whether a multi-part form data enclosure should be used for
        // submission.
        multipartFormDataEncodingKey = prefix + "@formDataEnclosure";

        // The key used as a node that contains the keys used in the data
        // file portion of building multi-part mime strings.
        dataFileKey = prefix + "dataFile";

        // The key for the node under which attachment contain multi-part header
        // information
        attachmentsKey = prefix + "attachments";

        // The keys used to read in a keyed comma delimted list for cell names.
        cellNamesKey = prefix + "cellData/dataField/@symbolicName";

        // Delimiter keys, without the prefix.
        separatorTypeKey = "delimiter/@separatorType";
        // The delimiter keys carry no prefix, so they resolve against whichever node they are
        // applied to.
        delimiterKey = "delimiter/@delimiterCharacter";

        // Handle Plug-in Info.
        pluginIDKey = "@pluginID";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseConnection(HttpQuerySettings settings, NodeWrapper parentXml) {
        Hashtable calcHash = settings.getCalculations();
        // Any exception while reading URL switches to the server plus cgi pair. Only that path
        // reads useHTTPS, so otherwise secure is left as it was.
        try {
            // Read the URL node.
            calcHash.put("url", inlineTextHandler.parse(settings, parentXml.getChildByXPath(prefix + "URL")));
        } catch (Exception e0) {
            // Fall back to separate server and cgi nodes.
            calcHash.put("server", inlineTextHandler.parse(settings, parentXml.getChildByXPath(prefix + "connection/server")));
            calcHash.put("cgi", inlineTextHandler.parse(settings, parentXml.getChildByXPath(prefix + "connection/cgi")));

            settings.setSecure(parentXml.getBooleanValue(prefix + "connection/server/@useHTTPS"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String parseDelimiter(NodeWrapper parentXml) {
        // The delimiter is stored as the decimal value of a single character.
        int temp = parentXml.getIntValue(delimiterKey);

        // Convert the decimal version of the delimiter character into
        // string for the UI.
        String delimiter = null;
        if (temp != 0) {
            // For example, 44 becomes ",". The cast keeps only the low 16 bits of the value. Zero
            // yields null instead of a NUL character.
            delimiter = String.valueOf((char) temp);
        }
        return delimiter;
    }

    /**
     * Sets the XPath prefix for the type of query this parser handles.
     */
    private void setPrefix() {
        // Lookup, Auto-Increment and Submit query properties all use this class.

        // Grab the correct prefix based on the type of query this represents.
        if (queryType == QueryType.AutoIncrement) {
            // AutoIncrement sets only the prefix, so cellSettingsKey keeps the value it already
            // had.
            prefix = "httpAutoInc/";
        } else if (queryType == QueryType.Lookup) {
            prefix = "httpLookup/";
            // Lookup uses the bare element name as its cell settings key.
            cellSettingsKey = "httpLookup";
        } else if (queryType == QueryType.Submit) {
            prefix = "httpSubmit/";
            // For Submit this gives "httpSubmit/cellData".
            cellSettingsKey = prefix + "cellData";
        }
    }

}
