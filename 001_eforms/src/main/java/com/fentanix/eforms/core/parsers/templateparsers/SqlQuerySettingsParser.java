package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.queries.SqlQuerySettings;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.TemplateCellToken;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Hashtable;

/**
 * Base class for parsing intermediate SQL query settings nodes to template QuerySettings
 * objects.
 * 
 */
public class SqlQuerySettingsParser extends Parser {

    /**
     * Service type, name and query type are fixed per instance. The factory's inline text parser
     * must be an InlineTextParser, or the cast throws.
     */
    public SqlQuerySettingsParser(AbstractParserFactory factory, String serviceType, String serviceName, QueryType queryType) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.queryType = queryType;
        inlineTextHandler = (InlineTextParser) factory.createInlineTextParser();
    }

    /**
     * Creates an {@link SqlQuerySettings} object from an intermediate node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        // No null check here: node must be non-null, because every lookup below uses it.
        SqlQuerySettings sql = new SqlQuerySettings(parent, serviceType,
            serviceName, queryType);

        // JDBC uses a driver and URL; other services use a DSN
        if ("JDBC".equals(serviceType)) {
            // Driver falls back to null. URL for JDBC and DSN for other services share the
            // SQLConnect/server element.
            sql.setDriver(node.getStringValue(prefix + "SQLConnect/driver",
                null));
            sql.setUrl(node.getStringValue(prefix + "SQLConnect/server"));
        } else {
            sql.setDsn(node.getStringValue(prefix +
                "SQLConnect/server"));
        }

        sql.setUser(node.getStringValue(prefix + "SQLConnect/userID"));

        // The stored password is base64. The decoded bytes become a String through the platform
        // default charset.
        String password = new String(ConversionUtils.base64DecodeString(
            node.getStringValue(prefix + "SQLConnect/password")));

        // Only a value longer than one character is decrypted. An empty or single-character value
        // is stored as decoded.
        if (password.length() > 1) {
            password = ConversionUtils.decryptPassword(password);
        }

        sql.setPassword(password);

        // Get the calculations
        Hashtable calcHash = sql.getCalculations();
        NodeWrapper sqlTextNode = node.getChildByXPath(sqlTextKey);
        Calculation sqlTextInlineCalc = (Calculation) inlineTextHandler.parse(sql, sqlTextNode);

        // Escaping defaults to off and is applied only when the attribute is true.
        if (node.getBooleanValue("@escapeSQLQuotes", false) == true) {
            setEscapeSqlQuotes(sqlTextInlineCalc.getRootToken());
        }

        // Stored under the key "sql" in the settings' calculation table.
        calcHash.put("sql", sqlTextInlineCalc);

        // Row limit falls back to 50.
        sql.setMaxRows(node.getIntValue(prefix + "SQLConnect/@maxRows", 50));

        // Now get the map outs
        NodeWrapper[] mapOuts = node.getChildrenByXPath(cellMappingKey);

        // Each map entry pairs a result column number with a cell name, in document order.
        for (int i = 0; i < mapOuts.length; i++) {
            sql.addCellMapping(mapOuts[i].getIntValue("@column"),
                mapOuts[i].getStringValue(cellNameKey));

        }

        return sql;
    }

    /**
     * Marks cell tokens and recurses through function-call arguments at any depth. Other token
     * kinds, and anything beneath them, are left unchanged.
     */
    private void setEscapeSqlQuotes(CalculationToken rootToken) {
        if (rootToken instanceof TemplateCellToken) {
            TemplateCellToken sourceToken = (TemplateCellToken) rootToken;

            sourceToken.setEscapeSqlQuotes(true);
        } else if (rootToken instanceof FunctionCallToken) {
            // Recursively set any cell references used directly in the function call.
            FunctionCallToken functionCallToken = (FunctionCallToken) rootToken;
            CalculationToken[] args = functionCallToken.getArguments();

            for (int i = 0; i < args.length; i++) {
                setEscapeSqlQuotes(args[i]);
            }
        }
    }

    // The specific service type we're parsing for
    protected String serviceType;
    protected String serviceName;
    protected QueryType queryType;

    // The various prefixes and tags used when processing
    protected String prefix = "";
    protected String sqlTextKey = "SQLText";
    protected String cellMappingKey = "SQLOutputMap/map";
    protected String cellNameKey = "@cell";

    // The parsers used to build the internal model objects
    protected InlineTextParser inlineTextHandler;
}
