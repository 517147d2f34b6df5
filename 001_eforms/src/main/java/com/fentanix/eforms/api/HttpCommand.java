/*
 * Configures an HTTP request command. It covers the URL, target, method and synchronous flag, and
 * whether the template URI, form data and XML data are sent. Each setter calls assertCustom before
 * changing the underlying HttpCommandImpl, while getters read straight through. Only the Target
 * wrapper is cached locally.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.HttpCommandImpl;

public class HttpCommand extends Command
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public HttpCommand(String url)
  {
    // Builds a fresh implementation from the URL; the package constructor below wraps an existing
    // one instead.
    super(new HttpCommandImpl(url));
  }


  HttpCommand(HttpCommandImpl command)
  {
    super(command);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  public String getUrl()
  {
    return (((HttpCommandImpl)command).getUrl());
  }


  public void setUrl(String url)
  {
    // assertCustom runs first, so if it throws, the URL is left unchanged.
    assertCustom();
    ((HttpCommandImpl)command).setUrl(url);
  }


  public Target getTarget()
  {
    // The Target wrapper is created on first call and reused, so callers get the same object each
    // time.
    if (target == null)
      target = new Target(((HttpCommandImpl)command).getTarget());

    return target;
  }


  public void setTarget(Target target)
  {
    // A null target clears the implementation's target; otherwise the inner target is unwrapped
    // with getTarget().
    assertCustom();
    ((HttpCommandImpl)command).setTarget(target == null ? null : target.getTarget());
    // The cache takes the caller's object, so getTarget returns exactly what was set. After
    // setTarget(null) the cache is null, and the next getTarget builds new Target(null) from the
    // cleared implementation.
    this.target = target;
  }


  public HttpMethod getMethod()
  {
    return (((HttpCommandImpl)command).getMethod());
  }


  public void setMethod(HttpMethod method)
  {
    assertCustom();
    ((HttpCommandImpl)command).setMethod(method);
  }


  public boolean isSynchronous()
  {
    return (((HttpCommandImpl)command).isSynchronous());
  }


  public void setSynchronous(boolean synchronous)
  {
    assertCustom();
    ((HttpCommandImpl)command).setSynchronous(synchronous);
  }


  public boolean isTemplateUriIncluded()
  {
    return (((HttpCommandImpl)command).isTemplateUriIncluded());
  }


  public void setTemplateUriIncluded(boolean templateUriIncluded)
  {
    assertCustom();
    ((HttpCommandImpl)command).setTemplateUriIncluded(templateUriIncluded);
  }


  public String getTemplateUriParameterName()
  {
    return (((HttpCommandImpl)command).getTemplateUriParameterName());
  }


  public void setTemplateUriParameterName(String templateUriParameterName)
  {
    assertCustom();
    ((HttpCommandImpl)command).setTemplateUriParameterName(templateUriParameterName);
  }


  public boolean isFormDataIncluded()
  {
    return (((HttpCommandImpl)command).isFormDataIncluded());
  }


  public void setFormDataIncluded(boolean formDataIncluded)
  {
    assertCustom();
    ((HttpCommandImpl)command).setFormDataIncluded(formDataIncluded);
  }


  public boolean isXmlDataIncluded()
  {
    return (((HttpCommandImpl)command).isXmlDataIncluded());
  }


  public void setXmlDataIncluded(boolean xmlDataIncluded)
  {
    assertCustom();
    ((HttpCommandImpl)command).setXmlDataIncluded(xmlDataIncluded);
  }


  public String getXmlDataParameterName()
  {
    return (((HttpCommandImpl)command).getXmlDataParameterName());
  }


  public void setXmlDataParameterName(String xmlDataParameterName)
  {
    assertCustom();
    ((HttpCommandImpl)command).setXmlDataParameterName(xmlDataParameterName);
  }


  public void addParameter(String key, String value)
  {
    // Each call hands one key/value pair to the implementation after the assertCustom check.
    assertCustom();
    ((HttpCommandImpl)command).addParameter(key, value);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  private Target target = null;
}
