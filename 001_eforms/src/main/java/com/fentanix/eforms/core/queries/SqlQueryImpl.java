package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.utilities.ImageUtils;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.util.ArrayList;

/**
 * Use a SqlQuery object to retrieve a set of data from a SQL table.
 * @see QueryImpl
 * @see SqlQuerySettings
 */
public class SqlQueryImpl extends QueryImpl
{
  //********************************** Construction ***********************************

   /**
    * Initializes an instance of the SqlQuery class.
    */
   public SqlQueryImpl()
   {
     // Both the service type and the service name default to "JDBC".
     super("JDBC", "JDBC");
   }

   public SqlQueryImpl(String serviceType, String serviceName)
   {
     super(serviceType, serviceName);
   }

   //*********************************** Properties ************************************

   /**
    * Gets the connection settings used to establish a JDBC connection to a
    * JDBC text data store.
    * @return The connection settings used to establish a JDBC connection to a
    * JDBC text data store.
    */
   public SqlConnectionSettings getConnectionSettings()
   {
     return connectionSettings;
   }

   /**
    * Sets the connection settings used to establish a JDBC connection to a
    * JDBC text data store.
    * @param connectionSettings The connection settings used to establish a JDBC connection to a
    * JDBC text data store.
    */
   public void setConnectionSettings(SqlConnectionSettings connectionSettings)
   {
     this.connectionSettings = connectionSettings;
   }

   /**
    * Gets the sql statement to use to retrieve the data from the SQL table.
    * @return The sql statement to use to retrieve the data from the SQL table.
    */
   public String getSql()
   {
     return this.sql;
   }

   /**
    * Sets the sql statement to use to retrieve the data from the SQL table.
    * @param sql The sql statement to use to retrieve the data from the SQL table.
    */
   public void setSql(String sql)
   {
     this.sql = sql;
   }

   //****************************** Public object methods ******************************

   /**
    * Adds a cell mapping to a SQL column.
    * @param sqlColumn The one-based index of the column in the source text data.
    * @param cellName The template cell name to which that column is mapped.
    */
   public void addCellMapping(int sqlColumn, String cellName)
   {
     // Column indexes and cell names are two parallel lists; entry j of each forms one mapping, so
     // they must always be added together. Columns are one-based, as JDBC expects.
     mappedColumnIndexes.add(new Integer(sqlColumn));
     mappedCellNames.add(cellName);
   }

   /**
    * Processes an auto-increment query.
    * @return The result of the processed auto-increment.
    */
   public QueryResponseImpl autoIncrement()
   {
     // All three operations run the same statements; the query type only decides which parameters
     // execute checks first.
     return handleAction();
   }

   /**
    * Processes a lookup query.
    * @return The result of the processed lookup query.
    */
   public QueryResponseImpl lookup()
   {
     return handleAction();
   }

   /**
    * Processes a submit query.
    * @return The result of the processed submit query.
    */
   public QueryResponseImpl submit()
   {
     return handleAction();
   }

   //****************************** Implementation methods ******************************

   /**
    * Retrieves data from the specified JDBC data store.
    * @return The query response containing the loaded data.
    */
   public QueryResponseImpl handleAction()
   {
     // The form must also be set, since each mapped cell is looked up in the form's template.
     if (connectionSettings == null)
       throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlQueryImpl.handleAction.connectionSettingsMissing", "The connection settings are missing."));
     if (sql == null)
       throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlQueryImpl.handleAction.sqlMissing", "The SQL statement is missing."));

     // Load the driver class.

     try
     {
       // Loading the class lets the driver register itself with DriverManager; any failure here
       // becomes a single error naming the driver class.
       Class.forName(connectionSettings.getDriver());
     }
     catch (Exception e)
     {
       throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlQueryImpl.handleAction.cantLoadDriver", "Unable to load the JDBC driver \"{0}\".", connectionSettings.getDriver()));
     }

     // This stays empty when no statement returns a result set, which gives an empty response.
     ArrayList data = new ArrayList();

     // Opens the connection.

     java.sql.Connection connection = null;
     java.sql.Statement statement = null;
     java.sql.ResultSet resultSet = null;

     try
     {
       try
       {
         connection = java.sql.DriverManager.getConnection(connectionSettings.getUrl(), connectionSettings.getUser(), connectionSettings.getPassword());

         // Break up the sql statement at semi-colons, unless they are contained in strings.

         String[] statements = splitSqlStatements(sql);

         // For example, "update t set a='x;y'; select b from t" splits into two pieces, because
         // the first semicolon is inside quotes.
         for (int i = 0; i < statements.length; i++)
         {
           // This local shadows the sql field; inside the loop sql means the current piece.
           String sql = statements[i].trim();

           // Pass the statement through picture reference replacement and convert it to native SQL.

           sql = replacePictureReferences(sql);
           sql = connection.nativeSQL(sql);

           // Skip any blank statements, which may be caused by multiple adjacent semi-colons.

           if (sql.length() > 1)
           {
             statement = connection.createStatement();
             statement.execute(sql);
             resultSet = statement.getResultSet();

             // Some SQL statements do not return a data set.

             if (resultSet != null)
             {
               // Loop through each row and column in the data set, returning the parsed
               // data.

               data = new ArrayList();
               // data was just replaced, so only the rows of the last statement that returns a
               // result set reach the response.
               java.sql.ResultSetMetaData metaData = resultSet.getMetaData();

               while (resultSet.next())
               {
                 DataImpl oneDataItem = new DataImpl();

                 for (int j = 0; j < mappedColumnIndexes.size(); j++)
                 {
                   // Each row fills one DataImpl. Matrix column cells collect one value per row
                   // through appendValue, and other cells are set directly.
                   int sqlColumn = ((Integer)mappedColumnIndexes.get(j)).intValue();
                   String propertyName = (String)mappedCellNames.get(j);

                   // Get the template cell to which the SQL column is mapped.

                   TemplateCell cell = ((TemplateImpl)form.getTemplate()).getCell(propertyName);

                   // Put the data in the result.
                   ValueImpl value = getColumnValue(resultSet, metaData, sqlColumn, cell);

                   // If the cell is for a column in a matrix, add it to the matrix, and add the
                   // cell directly otherwise.

                   if (cell.isColumn())
                     oneDataItem.appendValue(propertyName, value);
                   else
                     oneDataItem.setValue(propertyName, value);
                 }

                 data.add(oneDataItem);
               }

               resultSet.close();
               // Nulling each resource after closing it stops the finally block from closing it a
               // second time; the same applies to statement and connection below.
               resultSet = null;
             }

             statement.close();
             statement = null;
             // Clears this statement's warnings so they do not build up on the connection across
             // statements.
             connection.clearWarnings();
           }
         }

         connection.close();
         connection = null;
       }
       finally
       {
         // Close the resources we opened.

         if (resultSet != null)
           resultSet.close();
         if (statement != null)
           statement.close();
         if (connection != null)
           connection.close();
       }
     }
     catch (Exception e)
     {
       // Any failure, including a FormException raised while reading rows, is wrapped as an SQL
       // error; the finally block has already closed the resources.
       throw new FormException(FormExceptionType.SqlError, null, e);
     }

     // Return the data.

     return new QueryResponseImpl((DataImpl[])data.toArray(new DataImpl[data.size()]));
   }

   private String replacePictureReferences(String sql)
   {
     // Picture references are passed through unchanged.

     return sql;
   }

   private ValueImpl getColumnValue(java.sql.ResultSet resultSet, java.sql.ResultSetMetaData metaData, int sqlColumn, TemplateCell cell) throws java.sql.SQLException
   {
     // Column types not listed below leave this empty value; the target cell's formatter then
     // parses whatever results.
     ValueImpl value = new ValueImpl();

     // If the column type is a string type, attempt to parse it as a signature or a picture.

     switch (metaData.getColumnType(sqlColumn))
     {
       // sqlColumn is one-based, as JDBC requires.
       case java.sql.Types.NVARCHAR:
       case java.sql.Types.VARCHAR:
       case java.sql.Types.LONGVARCHAR:

         value = getValueFromString(resultSet.getString(sqlColumn));
         break;

       case java.sql.Types.NUMERIC:
       case java.sql.Types.DECIMAL:
       case java.sql.Types.INTEGER:
       case java.sql.Types.SMALLINT:
       case java.sql.Types.TINYINT:
       case java.sql.Types.BIGINT:
       case java.sql.Types.FLOAT:
       case java.sql.Types.REAL:
       case java.sql.Types.DOUBLE:

         // Every numeric type is read as a double; per JDBC, a SQL NULL reads as 0.
         value = new ValueImpl(resultSet.getDouble(sqlColumn));
         break;

       case java.sql.Types.BIT:
       case java.sql.Types.BOOLEAN:

         // Per JDBC, a SQL NULL reads as false.
         value = new ValueImpl(resultSet.getBoolean(sqlColumn));
         break;

       case java.sql.Types.DATE:

         value = new ValueImpl(new DateDetailImpl(resultSet.getDate(sqlColumn)));
         break;

       case java.sql.Types.TIME:

         value = new ValueImpl(new TimeDetailImpl(resultSet.getTime(sqlColumn)));
         break;

       case java.sql.Types.TIMESTAMP:
         // Read a timestamp according to the format type of the target cell.
         if (cell.getFormatType() == FormatType.Date)
         {
           // The target cell's format type decides which part of the timestamp is kept; any other
           // format type gets the driver's string form.
           value = new ValueImpl(new DateDetailImpl(resultSet.getDate(sqlColumn)));
         }
         else if (cell.getFormatType() == FormatType.Time)
         {
           value = new ValueImpl(new TimeDetailImpl(resultSet.getTime(sqlColumn)));
         }
         else if (cell.getFormatType() == FormatType.DateTime)
         {
           // A NULL timestamp leaves the value empty.
           if (resultSet.getTimestamp(sqlColumn) != null)
             value = new ValueImpl(new DateTimeDetailImpl(resultSet.getTimestamp(sqlColumn)));
         }
         else
           value = new ValueImpl(resultSet.getString(sqlColumn));
         break;

       case java.sql.Types.LONGVARBINARY:
       case java.sql.Types.VARBINARY:
       case java.sql.Types.BINARY:

         value = ImageUtils.pictureValueFromBytes(resultSet.getBytes(sqlColumn));
         break;

       case java.sql.Types.BLOB:

         java.sql.Blob blob = resultSet.getBlob(sqlColumn);
         if (blob != null)
         {
           long blobLength = blob.length();
           // getBytes takes an int length and one-based position, so a BLOB longer than
           // Integer.MAX_VALUE leaves the value empty, as a NULL BLOB does.
           if (blobLength <= Integer.MAX_VALUE)
             value = ImageUtils.pictureValueFromBytes(blob.getBytes(1, (int)blobLength));
         }
         break;

       case java.sql.Types.CHAR:

         String stringValue = resultSet.getString(sqlColumn);
         // CHAR columns are padded to their declared width, so trailing spaces are removed; "ab
         // " becomes "ab".
         if (stringValue != null)
           stringValue = StringUtils.removeTrailingSpaces(stringValue);
         value = getValueFromString(stringValue);
         break;

       case java.sql.Types.CLOB:

         java.sql.Clob clob = resultSet.getClob(sqlColumn);
         if (clob != null)
         {
           long clobLength = clob.length();
           // Like the BLOB case, an oversized or NULL CLOB leaves the value empty.
           if (clobLength <= Integer.MAX_VALUE)
             value = getValueFromString(clob.getSubString(1, (int)clobLength));
         }
         break;
     }


     try
     {
       // A value the cell's formatter rejects becomes empty instead of failing the whole query.
       value = cell.getFormatter().parse(value);
     }
     catch (Exception e)
     {
       // The value will be empty.
       value = new ValueImpl();
     }

     return value;
   }

   private ValueImpl getValueFromString(String string)
   {
     // A SQL NULL string becomes an empty value.
     if (string == null)
       return new ValueImpl();

     // Only text that both starts and ends with the tags is tried as a signature or picture; a
     // parse failure falls through to plain text.
     if (string.startsWith("<signature>") && string.endsWith("</signature>"))
     {
       try
       {
         return ValueImpl.parseCanonicalSignature(string);
       }
       catch (Exception ex)
       {
         // Fall back to a plain text value.
       }
     }

     if (string.startsWith("<image>") && string.endsWith("</image>"))
     {
       try
       {
         return ValueImpl.parseCanonicalPicture(string);
       }
       catch (Exception ex)
       {
         // Fall back to a plain text value.
       }
     }

     return new ValueImpl(string);
   }

   /**
    * Splits at semicolons outside single-quoted strings, where a doubled quote inside a string is
    * an escaped quote. For example, "a='x;y''z';b" gives "a='x;y''z'" and "b".
    */
   private String[] splitSqlStatements(String sql)
   {
     ArrayList array = new ArrayList();
     int start = 0;
     int i = 0;
     int end = sql.length();
     boolean inString = false;

     while (i < end)
     {
       switch (sql.charAt(i))
       {
         case '\'':

           // Check for escaped quotes.

           if (inString)
           {
             // Two adjacent quotes inside a string are skipped together, so the string stays open.
             if (i + 1 < end && sql.charAt(i + 1) == '\'')
               i += 2;
             else
             {
               inString = false;
               i++;
             }
             continue;
           }
           else
           {
             inString = true;
             i++;
             continue;
           }

         case ';':

           if (inString)
             i++;
           else
           {
             // Adjacent semicolons produce empty pieces, which handleAction skips.
             array.add(sql.substring(start, i));
             i++;
             start = i;
           }
           continue;

         default:

           i++;
           continue;
       }
     }

     // Adds the text after the last semicolon; a trailing semicolon adds no empty piece, and an
     // empty input gives an empty array.
     if (start < i)
       array.add(sql.substring(start, i));

     return (String[]) array.toArray(new String[0]);
   }

   //********************************** Data members ***********************************

   private SqlConnectionSettings connectionSettings = null;
   private String sql;
   private ArrayList mappedCellNames = new ArrayList();
   private ArrayList mappedColumnIndexes = new ArrayList();
 }
