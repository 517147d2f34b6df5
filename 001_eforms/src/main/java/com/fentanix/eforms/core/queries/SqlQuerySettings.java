package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.SitePreferences;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Storage for SQL Query parameters while a form is being edited.
 */
public class SqlQuerySettings extends QuerySettings
{

/**
 * Constructs <code>SqlQuerySettings</code> instances.
 */
	public SqlQuerySettings( TemplateObject owner,
							 String serviceType,
							 String serviceName,
							 QueryType queryType )
	{
		super( owner, serviceType, serviceName, queryType );
	}

/**
 * Returns the DSN specified for the query.<br>
 * <br>
 * See {@link #setDsn(String) setDsn()}.<br>
 * See {@link #setUrl(String) setUrl()}.
 *
 * @return the DSN specified for the query, or <code>null</code> if
 *         no DSN has been specified
 */
	public String getDsn()
	{
		return dsn;
	}

/**
 * Sets the DSN that defines the data source for the query. When a DSN is
 * set, the connection settings are taken from the site preferences.<br>
 * <br>
 * See {@link #getDsn() getDsn()}.<br>
 * See {@link #setUrl(String) setUrl()}.
 *
 * @param dsn data source name
 */
	public void setDsn( String dsn )
	{
		this.dsn = dsn;
	}

/**
 * Returns the JDBC driver specified for the query. If no driver was
 * specified, a default derived from the JDBC URL is filled in once the
 * connection settings have been built.<br>
 * <br>
 * See {@link #setUrl(String) setUrl()}.
 *
 * @return the JDBC driver specified for the query, or <code>null</code> if
 *         none has been specified or derived yet
 */
	public String getDriver()
	{
		return driver;
	}

/**
 * Sets the JDBC driver string. If no driver is set, a default is derived
 * from the JDBC URL specified for the query.<br>
 * <br>
 * See {@link #setUrl(String) setUrl()}.
 *
 * @param driver JDBC driver string
 */
	public void setDriver( String driver )
	{
		this.driver = driver;
	}

/**
 * Returns the JDBC URL specified for the query. The JDBC URL defines
 * the parameters for connecting to the data source.<br>
 * <br>
 * See {@link #setUrl(String) setUrl()}.<br>
 * See {@link #getDriver() getDriver()}.
 *
 * @return the JDBC URL specified for the query
 */
	public String getUrl()
	{
		return url;
	}

/**
 * Sets the JDBC URL. The JDBC URL defines the parameters for connecting
 * to the data source. If no driver is specified when the connection
 * settings are built, the driver is derived from the URL: a URL starting
 * with "jdbc:odbc:" uses "sun.jdbc.odbc.JdbcOdbcDriver", a URL starting
 * with "jdbc:jtds:sqlserver:" uses "net.sourceforge.jtds.jdbc.Driver", and
 * any other URL uses "com.microsoft.jdbc.sqlserver.SQLServerDriver".<br>
 * <br>
 * See {@link #getUrl() getUrl()}.<br>
 * See {@link #setDriver(String) setDriver()}.
 *
 * @param url JDBC URL
 */
	public void setUrl( String url )
	{
		this.url = url;
	}

/**
 * Returns the user name specified for the query, or <code>null</code>.
 *
 * @return user name used to access the SQL server
 */
	public String getUser()
	{
		return user;
	}

/**
 * Sets the user name for accessing the data source.
 *
 * @param user user name used to access the SQL server
 */
	public void setUser( String user )
	{
		this.user = user;
	}

/**
 * Returns the password specified for the query, or <code>null</code>.
 *
 * @return password used to access the SQL server
 */
	public String getPassword()
	{
		return password;
	}

/**
 * Sets the password for accessing the data source.
 *
 * @param password password used to access the SQL server
 */
	public void setPassword( String password )
	{
		this.password = password;
	}

/**
 * Returns the maximum number of rows that can be returned in a database query.<br>
 * <br>
 * See {@link #setMaxRows(int) setMaxRows()}.
 *
 * @return maximum number of rows that can be returned in a database query
 */
	public int getMaxRows()
	{
		return maxRows;
	}

/**
 * Sets the maximum number of rows that can be returned in a database query.<br>
 * <br>
 * See {@link #getMaxRows() getMaxRows()}.
 *
 * @param maxRows maximum number of rows that can be returned in a database
 *                query
 */
	public void setMaxRows( int maxRows )
	{
		this.maxRows = maxRows;
	}

/**
 * Indicates if quotes are automatically escaped by doubling (escaping) them
 * within the specified sources.<br>
 * <br>
 * See {@link #setEscapeSqlQuotes(boolean) setEscapeSqlQuotes()}.
 *
 * @return whether quotes appearing within any of the specified sources are
 *         automatically escaped
 */
	public boolean isEscapeSqlQuotes( )
	{
		return escapeSqlQuotes;
	}

/**
 * Specifies whether quotes are automatically escaped by doubling (escaping)
 * them within the specified sources.<br>
 * <br>
 * See {@link #isEscapeSqlQuotes() isEscapeSqlQuotes()}.
 *
 * @param escapeSqlQuotes indicates if quotes are automatically escaped by
 *                        doubling (escaping) them within the specified sources
 */
	public void setEscapeSqlQuotes( boolean escapeSqlQuotes )
	{
		this.escapeSqlQuotes = escapeSqlQuotes;
	}

/**
 * Returns the list of cell names that are specified as the query's output
 * (mapped) cells, ordered by the column index they are mapped to. The
 * output is set by {@link #addCellMapping(int, String) addCellMapping()}
 * method.
 *
 * @return list of mapped cell names
 */
	public ArrayList getMappedCellNames( )
	{
		// The internal list itself is returned, so changes made through it are not mirrored in the
		// column indexes.
		return mappedCellNames;
	}

/**
 * Links the named cell to the specified column output of the query.
 *
 * See {@link #getMappedCellNames() getMappedCellNames()}.
 *
 * @param columnIndex number of the column from the SQL queries output to map
 *                the cell to
 * @param cellName    name of the cell to map
 */
	public void addCellMapping( int columnIndex, String cellName )
	{
		// Put the pair in the appropriate place in the arraylists
		int firstAfter = mappedColumnIndexes.size();
		// Keeps both lists sorted by column index and parallel, so entry i of one pairs with entry
		// i of the other. The loop finds the first entry with a strictly greater index, so a
		// duplicate index goes after its equals and keeps insertion order. Example: indexes 1, 3,
		// 3, 5 and a new 3 give firstAfter 3 and the result 1, 3, 3, 3, 5.
		for ( int i = 0; i < mappedColumnIndexes.size(); i++ )
		{
			int index = ((Integer)mappedColumnIndexes.get(i)).intValue();
			if ( index > columnIndex )
			{
				firstAfter = i;
				break;
			}
		}
		// Both inserts must use the same position; moving only one list breaks the pairing that
		// createSqlQuery reads back by position.
		mappedColumnIndexes.add( firstAfter, new Integer( columnIndex ) );
		mappedCellNames.add( firstAfter, cellName );
	}

/**
 * @see com.fentanix.eforms.core.queries.QuerySettings#createAutoIncrementQuery
 */
	protected QueryImpl createAutoIncrementQuery( Hashtable parameters )
	{
		return createSqlQuery( parameters );
	}

/**
 * @see com.fentanix.eforms.core.queries.QuerySettings#createLookupQuery
 */
	public QueryImpl createLookupQuery( Hashtable parameters )
	{
		return createSqlQuery( parameters );
	}

/**
 * @see com.fentanix.eforms.core.queries.QuerySettings#createSubmitQuery
 */
	public QueryImpl createSubmitQuery( Hashtable parameters )
	{
		return createSqlQuery( parameters );
	}

/**
 * Creates an SQLQueryImpl instance and initializes it with appropriate
 * settings.
 */
	private QueryImpl createSqlQuery( Hashtable parameters )
	{
		// A new query is built on every call, so settings changed between calls apply to the next
		// query.
		SqlQueryImpl query = new SqlQueryImpl( serviceType, serviceName );

		// Set up the connection
		query.setConnectionSettings( getConnectionSettings() );

		// Set up the query
		query.setSql( getSqlFromParameters( parameters ) );

		// Set up the mapped output cells
		for ( int i = 0; i < mappedColumnIndexes.size(); i++ )
			query.addCellMapping( (Integer)mappedColumnIndexes.get(i),
						          (String)mappedCellNames.get(i) );
		return query;
	}

/**
 * Returns the SQL text from the "sql" parameter; throws if it is missing
 * or empty.
 */
	private String getSqlFromParameters( Hashtable parameters )
	{
		// The "sql" entry is cast to ValueImpl, and the SQL text is its string form.
		ValueImpl sqlValue = (ValueImpl)parameters.get( "sql" );
		String sql = sqlValue.asString();

		// Both null and an empty string count as missing and raise a SqlError FormException.
		if ( sql == null || sql.length() == 0 )
		{
			throw new FormException( FormExceptionType.SqlError,
						UserContext.getString(
							"HttpQueryImpl.getUrlFromParameters.badUrl",
							"The SQL was configured incorrectly." ) );
		}

		return sql;
	}

/**
 * Returns the JDBC connection settings object that should be used to retrieve
 * query result data.
 */
	private SqlConnectionSettings getConnectionSettings()
	{
		// Get from DSN, if required
		if ( dsn != null )
			return SitePreferences.getSqlConnectionSettings( dsn );

		// A DSN takes precedence. When one is set, the URL, driver, user and password here are
		// ignored and the site preferences supply the connection. Without a DSN, a URL is required
		// and a null one raises a SqlError FormException.
		if ( url == null )
		{
			throw new FormException( FormExceptionType.SqlError,
						UserContext.getString(
							"HttpQueryImpl.getUrlFromParameters.badUrl",
							"The JDBC connection was configured incorrectly." ) );
		}

		// Set driver to default, if none specified
		if ( driver == null )
		{
			// The derived driver is stored in the field, so getDriver returns it afterwards and a
			// later setUrl does not derive it again. The prefix checks are case sensitive, and a
			// URL matching neither prefix gets the SQL Server driver.
			if ( url.startsWith("jdbc:odbc:") )
				driver = "sun.jdbc.odbc.JdbcOdbcDriver";
			else if ( url.startsWith("jdbc:jtds:sqlserver:") )
				driver = "net.sourceforge.jtds.jdbc.Driver";
			else
				driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		}

		// User and password may be null and are passed as they stand.
		return new SqlConnectionSettings( driver, url, user, password );
	}

	private String dsn = null;
	private String driver = null;
	private String url = null;
	private String user = null;
	private String password = null;
	private int maxRows = 0;
	private boolean escapeSqlQuotes = false;
	/**
	 * Parallel lists, an Integer column index and the cell name at the same position, sorted
	 * ascending by index.
	 */
	private ArrayList mappedColumnIndexes = new ArrayList();
	private ArrayList mappedCellNames = new ArrayList();

// Constants
	public static final String JdbcServiceType = "JDBC";
	public static final String OdbcServiceType = "ODBC";
	public static final String JdbcServiceName = "JDBC";
	public static final String OdbcServiceName = "ODBC";
}
