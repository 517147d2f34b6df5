/*
 * Builds and caches the version 3.0 parsers, handing out one shared instance per parser kind. Each
 * create method loads the parser's Class on first use into a static field, looks up the inherited
 * parsers map with it, and on a miss constructs the parser and stores it. Repeat calls on the same
 * factory return the stored object. The HTTP and SQL query-settings methods instead use a String
 * key built from the class name plus call arguments, so they cache one parser per argument
 * combination. Most parsers receive this factory in their constructor.
 */
package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.Parser;
import com.fentanix.eforms.core.parsers.templateparsers.TemplateParser;
import com.fentanix.eforms.core.queries.QueryType;

/**
 * Factory for creating parser objects based on version 3.0 templates.
 * This class can be used to create parsers that parse templates, cells,
 * queries, data models, etc.
 */
public class ParserFactory30 extends AbstractParserFactory {
   /**
    * Each Class field starts null and is set by the first create call for its parser. Being
    * static, it is shared by every ParserFactory30 instance. For all parsers but the HTTP and SQL
    * query-settings ones, the Class object itself is the key into the parsers map.
    */
   static Class templateParser30Class;
   static Class cellParser30Class;
   static Class colorParser30Class;
   static Class dataModelParser30Class;
   static Class formatterParser30Class;
   static Class querySettingsParser30Class;
   static Class httpQuerySettingsParser30Class;
   static Class sqlQuerySettingsParser30Class;
   static Class pageParser30Class;
   static Class rectParser30Class;
   static Class textParser30Class;
   static Class tablePropertiesParser30Class;
   static Class tableParser30Class;

   /**
    * Creates an instance of the TemplateParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.TemplateParser
    */
   public TemplateParser createTemplateParser() {
      // The conditional assigns the static field inside the expression, so the first call both
      // loads the class and uses it as the key. Later calls skip the class loading and use the
      // stored field.
      Object parser = parsers.get((templateParser30Class == null) ?
         templateParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TemplateParser30") :
         templateParser30Class);
      if (parser == null) {
         // The TemplateParser30 constructor builds its own DataModelParser30. That object is
         // separate from the one cached by createDataModelParser.
         parser = new TemplateParser30(this);
         // By this point the get expression has already set the field, so this conditional just
         // yields the stored Class. The parser is stored under the same key it was looked up with.
         parsers.put((templateParser30Class == null) ?
            templateParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TemplateParser30") :
            templateParser30Class, parser);
      }
      // The map yields Object, and only a TemplateParser30 is ever stored under this key, so the
      // cast holds.
      return (TemplateParser) parser;
   }

   /**
    * Creates an instance of the CellParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createCellParser() {
      // Same lookup-then-construct pattern as createTemplateParser, keyed by the CellParser30
      // class.
      Object parser = parsers.get((cellParser30Class == null) ?
         cellParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.CellParser30") :
         cellParser30Class);
      if (parser == null) {
         parser = new CellParser30(this);
         parsers.put((cellParser30Class == null) ?
            cellParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.CellParser30") :
            cellParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the ColorParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createColorParser() {
      Object parser = parsers.get((colorParser30Class == null) ?
         colorParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.ColorParser30") :
         colorParser30Class);
      if (parser == null) {
         // ColorParser30 is built without the factory, as are FormatterParser30 and RectParser30
         // below.
         parser = new ColorParser30();
         parsers.put((colorParser30Class == null) ?
            colorParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.ColorParser30") :
            colorParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the DataModelParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createDataModelParser() {
      // One DataModelParser30 per factory is cached here.
      Object parser = parsers.get((dataModelParser30Class == null) ?
         dataModelParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.DataModelParser30") :
         dataModelParser30Class);
      if (parser == null) {
         parser = new DataModelParser30(this);
         parsers.put((dataModelParser30Class == null) ?
            dataModelParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.DataModelParser30") :
            dataModelParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the FormatterParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createFormatterParser() {
      Object parser = parsers.get((formatterParser30Class == null) ?
         formatterParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.FormatterParser30") :
         formatterParser30Class);
      if (parser == null) {
         parser = new FormatterParser30();
         parsers.put((formatterParser30Class == null) ?
            formatterParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.FormatterParser30") :
            formatterParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the QuerySettingsParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createQuerySettingsParser() {
      // Because the key is the class alone, every caller shares one QuerySettingsParser30. Any
      // setting changed on it, such as a query type, is seen by all later users. Its constructor
      // sets serviceTypeTag to "@pluginID".
      Object parser = parsers.get((querySettingsParser30Class == null) ?
         querySettingsParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.QuerySettingsParser30") :
         querySettingsParser30Class);
      if (parser == null) {
         parser = new QuerySettingsParser30(this);
         parsers.put((querySettingsParser30Class == null) ?
            querySettingsParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.QuerySettingsParser30") :
            querySettingsParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the HttpQuerySettingsParser.
    * @param queryType the type of query settings to be parsed
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createHttpQuerySettingsParser(QueryType queryType) {
      // Only the Class name is used here, as the first part of a String key. String keys cannot
      // equal the Class keys used by the other methods.
      Class thisClassDef = (httpQuerySettingsParser30Class == null) ?
         httpQuerySettingsParser30Class = ParserFactory30.classForName(
            "com.fentanix.eforms.core.parsers.templateparsers.parser30.HttpQuerySettingsParser30") :
         httpQuerySettingsParser30Class;
      // Appending queryType.toString() gives one cached parser per query type. For example, a type
      // whose toString is "Submit" produces the class name followed directly by "Submit". A null
      // queryType throws NullPointerException here, before any lookup.
      String keyString = new StringBuffer(thisClassDef.getName())
         .append(queryType.toString()).toString();
      Object parser = parsers.get(keyString);
      if (parser == null) {
         // The parser keeps the queryType it was built with, so a cached instance always matches
         // its key.
         parser = new HttpQuerySettingsParser30(this, queryType);
         parsers.put(keyString, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the SqlQuerySettingsParser.
    * @param serviceType the service type name
    * @param serviceName the service name
    * @param queryType the type of query settings to be parsed
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createSqlQuerySettingsParser(String serviceType, String serviceName,
      QueryType queryType) {
      // As in the HTTP method, the loaded class contributes only its name to a String key.
      Class thisClassDef = (sqlQuerySettingsParser30Class == null) ?
         sqlQuerySettingsParser30Class = ParserFactory30.classForName(
            "com.fentanix.eforms.core.parsers.templateparsers.parser30.SqlQuerySettingsParser30") :
         sqlQuerySettingsParser30Class;
      // The key is the class name, then serviceType, then the query type; serviceName is not part of it. A
      // later call with the same serviceType and type returns the parser built with the first serviceName.
      // A null serviceType is appended as "null".
      String keyString = new StringBuffer(thisClassDef.getName()).append(serviceType)
         .append(queryType.toString()).toString();
      Object parser = parsers.get(keyString);
      if (parser == null) {
         // SqlQuerySettingsParser30 derives its XML prefix from these arguments. A serviceType of
         // exactly "JDBC" gives "jdbc", and any other value, including null, gives "odbc".
         // AutoIncrement, Lookup and Submit then append "AutoInc/", "Lookup/" or "Submit/". For
         // example, "JDBC" with Lookup yields "jdbcLookup/".
         parser = new SqlQuerySettingsParser30(this, serviceType, serviceName, queryType);
         parsers.put(keyString, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the PageParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createPageParser() {
      // Cached per factory under the PageParser30 class.
      Object parser = parsers.get((pageParser30Class == null) ?
         pageParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.PageParser30") :
         pageParser30Class);
      if (parser == null) {
         parser = new PageParser30(this);
         parsers.put((pageParser30Class == null) ?
            pageParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.PageParser30") :
            pageParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the RectParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createRectParser() {
      Object parser = parsers.get((rectParser30Class == null) ?
         rectParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.RectParser30") :
         rectParser30Class);
      if (parser == null) {
         // RectParser30 needs no factory; its constructor only sets baseTag to an empty path.
         parser = new RectParser30();
         parsers.put((rectParser30Class == null) ?
            rectParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.RectParser30") :
            rectParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the TextParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createTextParser() {
      Object parser = parsers.get((textParser30Class == null) ?
         textParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TextParser30") :
         textParser30Class);
      if (parser == null) {
         // TextParser30 gets this factory and sets its data, align, style and line paths in its
         // constructor.
         parser = new TextParser30(this);
         parsers.put((textParser30Class == null) ?
            textParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TextParser30") :
            textParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the TablePropertiesParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createTablePropertiesParser() {
      Object parser = parsers.get((tablePropertiesParser30Class == null) ?
         tablePropertiesParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TablePropertiesParser30") :
         tablePropertiesParser30Class);
      if (parser == null) {
         // TablePropertiesParser30 skips name and format/choice-list parsing, so the cells it
         // produces carry only alignment, style and divider settings.
         parser = new TablePropertiesParser30(this);
         parsers.put((tablePropertiesParser30Class == null) ?
            tablePropertiesParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TablePropertiesParser30") :
            tablePropertiesParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Creates an instance of the TableParser.
    * @return com.fentanix.eforms.core.parsers.templateparsers.Parser
    */
   public Parser createTableParser() {
      Object parser = parsers.get((tableParser30Class == null) ?
         tableParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TableParser30") :
         tableParser30Class);
      if (parser == null) {
         // TableParser30 reads the tab order from tableSettings/tabBehavior/@tabOrder after
         // parsing the table properties.
         parser = new TableParser30(this);
         parsers.put((tableParser30Class == null) ?
            tableParser30Class = ParserFactory30.classForName("com.fentanix.eforms.core.parsers.templateparsers.parser30.TableParser30") :
            tableParser30Class, parser);
      }
      return (Parser) parser;
   }

   /**
    * Loads the named class, turning a missing class into an error.
    */
   static Class classForName(String s) {
      // Class.forName's checked ClassNotFoundException is rethrown as NoClassDefFoundError, an
      // unchecked Error, so the create methods need no throws clause. When loading fails, the
      // assignment in the caller never happens and the static field stays null. A later call
      // therefore tries to load the class again.
      try {
         return Class.forName(s);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
