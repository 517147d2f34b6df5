/*
 * An ImageRenderer whose implementation is a PDF image renderer from the current platform's
 * factory, created either without a form or for a given one.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;

public class PdfImageRenderer extends ImageRenderer
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public PdfImageRenderer()
  {
    super(PlatformImpl.getCurrent().getFactory().createPdfImageRenderer(null));
  }


  public PdfImageRenderer(Form form)
  {
    // form.getForm() runs before the superclass exists, so a null form throws
    // NullPointerException. setForm then hands the same underlying form to the renderer and
    // records the wrapper, so getForm is not null.
    super(PlatformImpl.getCurrent().getFactory().createPdfImageRenderer(form.getForm()));
    setForm(form);
  }
}
