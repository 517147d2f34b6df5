/*
 * Base API wrapper around a platform IImageRendererImpl, which renders a form image either to a
 * servlet response or to an OutputStream. Subclasses supply the implementation through the
 * package-private constructor. setForm keeps the API Form and the implementation's form in step.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IImageRendererImpl;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageRenderer
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  ImageRenderer(IImageRendererImpl imageRenderer)
  {
    // No form is recorded here, so getForm returns null until setForm is called.
    this.imageRenderer = imageRenderer;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  public Form getForm()
  {
    return form;
  }


  public void setForm(Form form)
  {
    // The implementation is updated first. A null form throws NullPointerException from getForm()
    // before this.form changes.
    imageRenderer.setForm(form.getForm());
    this.form = form;
  }


  public String getMimeType()
  {
    return imageRenderer.getMimeType();
  }


  public void render(HttpServletRequest request, HttpServletResponse response, String templateUri, boolean isPublicData)
  {
    // templateUri and isPublicData pass through unchanged for request-based rendering.
    imageRenderer.render(request, response, templateUri, isPublicData);
  }


  public void render(OutputStream out)
  {
    imageRenderer.render(out);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  protected IImageRendererImpl imageRenderer;
  /**
   * Holds only the API wrapper; the implementation received the underlying form through setForm.
   */
  private Form form = null;
}
