package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.DataField;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateObject;

import java.util.Hashtable;

/**
 * Defines the settings used to create a query for a data field that uses
 * integration services.
 */
public abstract class QuerySettings extends TemplateObject
{
  //********************************** Construction ***********************************

  /**
   * Initializes a new instance of the QuerySettings class.
   * @param parent The parent template object of the data field.
   * @param serviceType The service type name.
   * @param serviceName The service name.
   * @param queryType The type of query.
   */
  public QuerySettings(TemplateObject parent, String serviceType, String serviceName, QueryType queryType)
  {
    super(parent);
    this.serviceType = serviceType;
    this.serviceName = serviceName;
    this.queryType = queryType;
  }

  //***************************** Public instance methods *****************************

  /**
   * Gets the service type name used between this field and the repository.
   * @return The service type name.
   */
  public String getServiceType()
  {
    return serviceType;
  }

  /**
   * Gets the service name used between this field and the repository.
   * @return The service name.
   */
  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Gets the type of query.
   * @return The type of query.
   */
  public QueryType getQueryType()
  {
    return queryType;
  }

  /**
   * Gets the calculations needed to parametrize the query.
   * @return The calculations needed to parametrize the query.
   */
  public Hashtable getCalculations()
  {
    // Returns the stored table itself; it starts empty and is null only if set to null.
    return calculations;
  }

  /**
   * Sets the calculations needed to parametrize the query.
   * @param calculations The calculations needed to parametrize the query.
   */
  public void setCalculations(Hashtable calculations)
  {
    this.calculations = calculations;
  }

  /**
   * Creates a query based on this field's settings and the current form's state.
   * @param form The form on which the query will be executed.
   * @param parameters The evaluated calculations for the query.
   * @return A query based on this field's settings and the current form's state.
   */
  public QueryImpl createQuery(FormImpl form, Hashtable parameters)
  {
    QueryImpl query = null;

    // The factory hooks throw unless a subclass overrides them; this method then fills in what
    // each type needs. A queryType other than the three constants returns null.
    if (queryType == QueryType.AutoIncrement)
    {
      // Create an auto-increment query.

      query = createAutoIncrementQuery(parameters);
      // Auto-increment needs only the cell; QueryImpl.execute rejects the query if getTemplateCell
      // found none.
      query.setType(QueryType.AutoIncrement);
      query.setForm(form);
      query.setTemplateCell(getTemplateCell());
    }
    else if (queryType == QueryType.Lookup)
    {
      // Create a lookup query.

      query = createLookupQuery(parameters);
      query.setType(queryType);
      query.setForm(form);
      query.setTemplateCell(getTemplateCell());
      // Both lookup parameters are read now, so they must already be in parameters when
      // createQuery is called.
      query.setLookupRow(getLookupRowFromParameters(parameters));
      query.setLookupValue(getLookupValueFromParameters(parameters));
    }
    else if (queryType == QueryType.Submit)
    {
      // Create a submit query.

      query = createSubmitQuery(parameters);
      // Submit queries get no template cell, matching execute, which checks nothing for them.
      query.setType(queryType);
      query.setForm(form);
    }

    return query;
  }

  //**************************** Implementation methods *******************************

  /**
   * Creates an auto-increment query based on this field's settings and the current form's state.
   * @param parameters The parameters for the query.
   * @return An auto-increment query based on this field's settings and the current form's state.
   */
  protected QueryImpl createAutoIncrementQuery(Hashtable parameters)
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QuerySettings.createAutoIncrementQuery.notSupported", "The \"{0}\" service does not support auto-increments.", getServiceName()));
  }

  /**
   * Creates a lookup query based on this field's settings and the current form's state.
   * @param parameters The parameters for the query.
   * @return A lookup query based on this field's settings and the current form's state.
   */
  protected QueryImpl createLookupQuery(Hashtable parameters)
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QuerySettings.createLookupQuery.notSupported", "The \"{0}\" service does not support lookups.", getServiceName()));
  }

  /**
   * Creates a submit query based on this field's settings and the current form's state.
   * @param parameters The parameters for the query.
   * @return A submit query based on this field's settings and the current form's state.
   */
  protected QueryImpl createSubmitQuery(Hashtable parameters)
  {
    throw new FormException(FormExceptionType.InternalError, UserContext.getString("QuerySettings.createSubmitQuery.notSupported", "The \"{0}\" service does not support submits.", getServiceName()));
  }

  /**
   * Finds the template cell from which we are loading data.
   * @return The template cell from which we are loading data.
   */
  protected TemplateCell getTemplateCell()
  {
    TemplateCell templateCell = null;

    // The owner of a cell-based query is a data field.

    TemplateObject queryOwner = getParentObject();
    // Only a DataField owner yields a cell; any other owner returns null, and execute then fails
    // auto-increment and lookup with the cell-missing error.
    if (queryOwner instanceof DataField)
    {
      templateCell = getParentTemplate().getCell(((DataField)queryOwner).getName());
    }

    return templateCell;
  }

  /**
   * Extracts the lookup row value from the evaluated calculations.
   * @param parameters The evaluated calculations containing the user's parameters.
   * @return A lookup row.
   */
  protected int getLookupRowFromParameters(Hashtable parameters)
  {
    // The "lookupRow" entry must be an Integer; if it is absent or of another type this throws
    // instead of returning the -1 unset marker.
    return ((Integer)parameters.get("lookupRow")).intValue();
  }

  /**
   * Extracts the lookup value from the evaluated calculations.
   * @param parameters The evaluated calculations containing the user's parameters.
   * @return A lookup value.
   */
  protected ValueImpl getLookupValueFromParameters(Hashtable parameters)
  {
    // An absent "lookupValue" entry gives null, which execute later reports as the missing lookup
    // value.
    return (ValueImpl)parameters.get("lookupValue");
  }

  //********************************** Data members ***********************************

  private Hashtable calculations = new Hashtable();

  protected String serviceType;
  protected String serviceName;
  protected QueryType queryType;
}
