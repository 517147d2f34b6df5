/*
 * API wrapper around a platform IPrintRendererImpl that prints a form to a named printer with a
 * copy count. Public constructors get the renderer from the current platform's factory, with or
 * without a form. A package constructor wraps an existing renderer. Settings and render() delegate
 * straight to the implementation.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPrintRendererImpl;

public class PrintRenderer
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public PrintRenderer()
  {
    printRenderer = PlatformImpl.getCurrent().getFactory().createPrintRenderer(null);
  }


  public PrintRenderer(Form form)
  {
    printRenderer = PlatformImpl.getCurrent().getFactory().createPrintRenderer(form.getForm());
    // Unlike setForm, this only records the wrapper, because the underlying form has already gone
    // to the factory.
    this.form = form;
  }


  PrintRenderer(IPrintRendererImpl printRenderer)
  {
    // No form is recorded, so getForm returns null until setForm is called.
    this.printRenderer = printRenderer;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  IPrintRendererImpl getPrintRenderer()
  {
    return printRenderer;
  }


  public Form getForm()
  {
    return form;
  }


  public void setForm(Form form)
  {
    // The implementation is updated first. A null form throws NullPointerException before
    // this.form changes.
    printRenderer.setForm(form.getForm());
    this.form = form;
  }


  public String getPrinterName()
  {
    return printRenderer.getPrinterName();
  }


  public void setPrinterName(String printerName)
  {
    printRenderer.setPrinterName(printerName);
  }


  public int getCopies()
  {
    return printRenderer.getCopies();
  }


  public void setCopies(int copies)
  {
    printRenderer.setCopies(copies);
  }


  public void render()
  {
    // Uses the printer name, copy count and form currently set on the implementation.
    printRenderer.render();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  protected IPrintRendererImpl printRenderer;
  private Form form = null;
}
