/*
 * Settings for the Deployment service, whose auto-increment factory returns a DeploymentQueryImpl
 * and ignores the argument table entirely.
 */
package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.core.templatemodel.TemplateObject;

import java.util.Hashtable;

public class DeploymentQuerySettings extends QuerySettings
{
  public static final String DeploymentServiceType = "HTds", DeploymentServiceName = "Deployment";

  public DeploymentQuerySettings(TemplateObject parent, QueryType type)
  {
    super(parent, DeploymentServiceType, DeploymentServiceName, type);
  }

  protected QueryImpl createAutoIncrementQuery(Hashtable args)
  {
    return new DeploymentQueryImpl();
  }
}
