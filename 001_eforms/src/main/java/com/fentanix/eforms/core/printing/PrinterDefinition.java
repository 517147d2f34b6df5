/*
 * Holds one printer's connection settings: a display name, a system name, and a user name and
 * password. All are fixed at construction and read back through getters.
 */
package com.fentanix.eforms.core.printing;

public class PrinterDefinition
{
  private String name = null, systemName = null, userName = null, password = null;

  public PrinterDefinition(String name, String systemName, String userName, String password)
  {
    this.name = name;
    // A null system name falls back to the display name, so getSystemName is null only when name
    // is null too.
    this.systemName = (systemName != null) ? systemName : name;
    this.userName = userName;
    this.password = password;
  }

  public String getName()
  {
    return name;
  }

  public String getSystemName()
  {
    return systemName;
  }

  public String getUserName()
  {
    return userName;
  }

  public String getPassword()
  {
    return password;
  }
}
