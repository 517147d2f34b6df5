package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate query settings nodes to template query settings objects.
 * 
 */
public class QuerySettingsParser extends Parser {

    /**
     * The query type starts as QueryType.AutoIncrement until setType is called.
     */
    public QuerySettingsParser(AbstractParserFactory factory) {
        this.factory = factory;
    }

    /**
     *  Gets the query type.
     *
     * @return the type.
     */
    public QueryType getType() {
        return type;
    }

    /**
     *  Sets the query type.
     *
     * @param type <code>QueryType</code> constant to specify the query type.
     *
     * @see QueryType#AutoIncrement
     */
    public void setType(QueryType type) {
        this.type = type;
    }

    /**
     * Creates an object from an intermediate query settings node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node, or null if the
     * service type is not recognized.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        // Stays null for a null node or an unrecognized service type, so callers must handle a
        // null result.
        QuerySettings qs = null;

        if (node != null) {
            String serviceType = node.getStringValue(serviceTypeTag);

            // Matching is case-sensitive. JDBC and ODBC share the SQL settings parser and differ
            // only in the service name passed.
            if ("JDBC".equals(serviceType)) {
                // A new sub-parser is built on every call with the current type, so setType
                // affects only later parses.
                Parser querySettingsParser = factory.createSqlQuerySettingsParser(serviceType, "JDBC", type);

                // The sub-parser receives the same parent and the same node, not a child of it.
                qs = (QuerySettings) querySettingsParser.parse(parent, node);
            } else if ("ODBC".equals(serviceType)) {
                Parser querySettingsParser = factory.createSqlQuerySettingsParser(serviceType, "ODBC", type);

                qs = (QuerySettings) querySettingsParser.parse(parent, node);
            } else if ("HTTP".equals(serviceType)) {
                Parser querySettingsParser = factory.createHttpQuerySettingsParser(type);

                qs = (QuerySettings) querySettingsParser.parse(parent, node);
            } else if ("HTds".equals(serviceType)) {
                Parser querySettingsParser = factory.createDeploymentQuerySettingsParser(type);

                qs = (QuerySettings) querySettingsParser.parse(parent, node);
            }
        }

        return qs;
    }

    //
    // Member data
    //
    private QueryType type = QueryType.AutoIncrement;

    // The intermediate "special tags"
    protected String serviceTypeTag = "@type";

    // The factory used to create all the various settings parsers
    private AbstractParserFactory factory = null;
}
