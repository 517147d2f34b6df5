package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.SqlQuerySettingsParser;
import com.fentanix.eforms.core.queries.QueryType;

/**
 * Parser for parsing version 3.0 SQL query settings information.
 */
public class SqlQuerySettingsParser30 extends SqlQuerySettingsParser {

   /**
    * Constructor calls super and sets prefix.
    */
   public SqlQuerySettingsParser30(AbstractParserFactory factory, String serviceType, String serviceName,
      QueryType queryType) {
      super(factory, serviceType, serviceName, queryType);   
      // setPrefix reads serviceType and queryType, so it must run after super() has set them. Any
      // service type other than "JDBC", null included, gives "odbc".
      setPrefix();
      sqlTextKey = "DDTText";
      cellMappingKey = "DDTOutputMap/map";
      cellNameKey = "@symbolicName";
   }

   /**
    * Sets the XML version-dependent prefix based on the service type and query
    * type.
    */
   private void setPrefix() {
      if ("JDBC".equals(serviceType))
         prefix = "jdbc";
      else
         prefix = "odbc";
      // Example: JDBC with Lookup gives "jdbcLookup/". A query type other than the three listed
      // leaves just "jdbc" or "odbc" with no slash.
      if (queryType == QueryType.AutoIncrement)
         prefix = new StringBuffer(prefix).append("AutoInc/").toString();
      else if (queryType == QueryType.Lookup)
         prefix = new StringBuffer(prefix).append("Lookup/").toString();
      else if (queryType == QueryType.Submit)
         prefix = new StringBuffer(prefix).append("Submit/").toString();
   }

}
