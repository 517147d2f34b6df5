/*
 * Answers auto-increment queries locally, without any network call, by storing the next
 * AutoIncrement value under the name of the query's current cell.
 */
package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.AutoIncrement;

public class DeploymentQueryImpl extends QueryImpl
{
  public DeploymentQueryImpl()
  {
    super(DeploymentQuerySettings.DeploymentServiceType, DeploymentQuerySettings.DeploymentServiceName);
  }

  protected QueryResponseImpl autoIncrement()
  {
    DataImpl responseData = new DataImpl();
    // cell comes from the QueryImpl base class and must be set before this runs.
    responseData.setValue(cell.getName(), new ValueImpl(AutoIncrement.getNextValue()));
    return new QueryResponseImpl(responseData);
  }
}
