package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateCell;

/**
 * The Query object contains the information needed to retrieve data dynamically and
 * autofill fields on a form.
 */
public abstract class QueryImpl
{
  //********************************** Construction ***********************************

  public QueryImpl(String serviceType, String serviceName)
  {
    // The names are stored without checks; the service name is the one quoted in the not-supported
    // errors below.
    this.serviceType = serviceType;
    this.serviceName = serviceName;
  }

  //*********************************** Properties ************************************

  /**
   * Gets the service type name used to complete this query.
   * @return The service type name.
   */
  public String getServiceType()
  {
    return serviceType;
  }

  /**
   * Gets the service name used to complete this query.
   * @return The service name.
   */
  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Gets the type of the query.
   * @return The type of the query.
   */
   public QueryType getType()
   {
     return type;
   }

  /**
   * Sets the type of the query.
   * @param type The type of the query.
   */
   public void setType(QueryType type)
   {
     this.type = type;
   }

  /**
   * Gets the source form on which this query lives.
   * @return The source form on which this query lives.
   */
  public FormImpl getForm()
  {
    return this.form;
  }

  /**
   * Sets the source form on which this query lives.
   * @param form The source form on which this query lives.
   */
  public void setForm(FormImpl form)
  {
    this.form = form;
  }

  /**
   * Gets the template cell the query is mapped to.
   * @return The cell the query is mapped to.
   */
  public TemplateCell getCell()
  {
    return cell;
  }

  /**
   * Sets the template cell the query is mapped to.
   * @param cell The cell the query is mapped to.
   */
  public void setTemplateCell(TemplateCell cell)
  {
    this.cell = cell;
  }

  /**
   * Gets the index of the lookup row to use to populate the form.
   * @return The index of the lookup row to use to populate the form.
   */
  public int getLookupRow()
  {
    return lookupRow;
  }

  /**
   * Sets the index of the lookup row to use to populate the form.
   * @param lookupRow The index of the lookup row to use to populate the form.
   */
  public void setLookupRow(int lookupRow)
  {
    this.lookupRow = lookupRow;
  }

  /**
   * Gets the value to use to lookup additional data values on the form.
   * @return The value to use to lookup additional data values on the form.
   */
  public ValueImpl getLookupValue()
  {
    return this.lookupValue;
  }

  /**
   * Sets the value to use to lookup additional data values on the form.
   * @param lookupValue The value to use to lookup additional data values on the form.
   */
  public void setLookupValue(ValueImpl lookupValue)
  {
    this.lookupValue = lookupValue;
  }

  //****************************** Public object methods ******************************

  /**
   * Executes the query.
   * @return The query response returned from the integration service.
   */
  public QueryResponseImpl execute()
  {
    QueryResponseImpl queryResponse;

    // Each type checks only the parameters its operation reads, before the subclass hook runs, so
    // overrides can rely on them being set.
    if (type == QueryType.AutoIncrement)
    {
      // Execute an auto-increment.

      assertCell();
      queryResponse = autoIncrement();
    }
    else if (type == QueryType.Lookup)
    {
      // Execute a lookup.

      assertCell();
      // The checks run in this order, so when several parameters are missing the error names the
      // cell first.
      assertLookupValue();
      assertLookupRow();
      queryResponse = lookup();
    }
    else
    {
      // Submit, and any other type including null, arrives here with no parameter checks; a submit
      // reads no cell or lookup data.
      queryResponse = submit();
    }

    return queryResponse;
  }

  /**
   * The base operations always throw; a subclass overrides only the operations its service
   * supports, and the rest report the service by name.
   */
  protected QueryResponseImpl autoIncrement()
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.autoIncrement.notSupported", "The \"{0}\" service does not support auto-increments.", getServiceName()));
  }

  protected QueryResponseImpl lookup()
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.lookup.notSupported", "The \"{0}\" service does not support lookups.", getServiceName()));
  }

  protected QueryResponseImpl submit()
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.submit.notSupported", "The \"{0}\" service does not support submits.", getServiceName()));
  }

  //******************************** Private methods **********************************


  // Assert the query has the required cell parameter.

  private void assertCell()
  {
    if (cell == null)
      throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.assertCell.cellMissing", "The cell parameter is missing."));
  }

  // Assert the query has the required lookup value parameter.

  private void assertLookupValue()
  {
    if (lookupValue == null)
      throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.assertLookupValue.lookupValueMissing", "The lookup value parameter is missing."));
  }

  // Assert the query has the required lookup row parameter.

  private void assertLookupRow()
  {
    // Row indexes start at zero; the -1 default marks an unset row, so any negative value counts
    // as missing.
    if (lookupRow < 0)
      throw new FormException(FormExceptionType.InternalError, UserContext.getString("QueryImpl.assertLookupRow.lookupRowMissing", "The lookup row parameter is missing."));
  }

  //********************************** Data members ***********************************

  protected String serviceType;
  protected String serviceName;
  /**
   * Lookup is the default, so a query whose type is never set is checked and run as a lookup.
   */
  protected QueryType type = QueryType.Lookup;
  protected FormImpl form = null;
  protected TemplateCell cell = null;
  protected int lookupRow = -1;
  protected ValueImpl lookupValue = null;
}
