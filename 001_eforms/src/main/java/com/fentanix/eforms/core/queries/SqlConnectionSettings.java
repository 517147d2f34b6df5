package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * Defines the connection settings for a SQL query.
 * @see SqlQueryImpl
 * @see SqlQuerySettings
 */
public class SqlConnectionSettings
{
  //********************************** Construction ***********************************

  /**
   * Initializes an instance of the SqlConnectionSettings class.
   * @param driver The driver name.
   * @param url The connection url.
   * @param user The user name.
   * @param password The password.
   */
  public SqlConnectionSettings(String driver, String url, String user, String password)
  {
    // The settings are checked in this order, so only the first missing one is reported. Only null
    // is rejected; empty strings pass.
    if (driver == null)
      throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlConnectionSettings.driverMissing", "The JDBC driver was not specified."));
    if (url == null)
      throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlConnectionSettings.urlMissing", "The JDBC url was not specified."));
    if (user == null)
      throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlConnectionSettings.userMissing", "The JDBC user was not specified."));
    if (password == null)
      throw new FormException(FormExceptionType.SqlError, UserContext.getString("SqlConnectionSettings.passwordMissing", "The JDBC password was not specified."));

    // There are no setters, so these values are fixed for the object's life and every getter
    // returns non-null.
    this.driver = driver;
    this.url = url;
    this.user = user;
    this.password = password;
  }

  //***************************** Public instance methods *****************************

  /**
   * Gets the JDBC driver string.
   * @return The JDBC driver string.
   */
  public String getDriver()
  {
    return driver;
  }

  /**
   * Gets the JDBC connection url string.
   * @return The JDBC connection url string.
   */
  public String getUrl()
  {
    return url;
  }

  /**
   * Gets the user name used to establish the JDBC connection.
   * @return The user name used to establish the JDBC connection.
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Gets the password used to establish the JDBC connection.
   * @return The password used to establish the JDBC connection.
   */
  public String getPassword()
  {
    return password;
  }

  //********************************** Data members ***********************************

  private String driver;
  private String url;
  private String user;
  private String password;
}
