package com.fentanix.eforms.web;

import com.fentanix.eforms.api.Form;
import com.fentanix.eforms.api.HtmlFormRenderer;
import com.fentanix.eforms.api.PdfImageRenderer;
import com.fentanix.eforms.api.TiffImageRenderer;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * The integrator's form page.
 * <ul>
 * <li>template: URI of the form template (default: the bundled sample)</li>
 * <li>data: form data, as XML or as a URI (optional; without it the cell values are read from
 * parameters named after the cells)</li>
 * <li>render: pdf or tiff renders the form as an image instead of the HTML form</li>
 * </ul>
 */
public class FormServlet extends EformsServlet
{
  /**
   * The bundled sample template, relative to the web application.
   */
  public static final String SAMPLE_TEMPLATE_PATH = CONFIGURATION_PATH + "/samples/sample.itx";

  private String sampleTemplateUri;


  public void init() throws ServletException
  {
    super.init();
    sampleTemplateUri = new File(getServletContext().getRealPath(SAMPLE_TEMPLATE_PATH)).toURI().toString();
  }


  protected void doGet(HttpServletRequest request, HttpServletResponse response)
  {
    render(request, response);
  }


  protected void doPost(HttpServletRequest request, HttpServletResponse response)
  {
    render(request, response);
  }


  private void render(HttpServletRequest request, HttpServletResponse response)
  {
    request = new SampleTemplateRequest(request, sampleTemplateUri);

    // The library sets the request encoding before it reads any parameter, so the form is built
    // before this servlet reads a parameter itself.
    Form form = Form.fromRequest(request);
    String renderType = request.getParameter("render");

    if ("pdf".equals(renderType))
    {
      new PdfImageRenderer(form).render(request, response, form.getTemplateName(), false);
    }
    else if ("tiff".equals(renderType))
    {
      new TiffImageRenderer(form).render(request, response, form.getTemplateName(), false);
    }
    else
    {
      HtmlFormRenderer renderer = new HtmlFormRenderer(form);
      // Only these two collections reach the page; the built-in PDF, submit and help entries
      // (those this form has) are offered on the toolbar.
      renderer.getCommands().add(renderer.getBuiltInCommands());
      renderer.getToolbarItems().add(renderer.getBuiltInToolbarItems());
      renderer.render(request, response);
    }
  }


  /**
   * Supplies the sample template when the request names none.
   */
  private static class SampleTemplateRequest extends HttpServletRequestWrapper
  {
    private final String templateUri;

    SampleTemplateRequest(HttpServletRequest request, String templateUri)
    {
      super(request);
      this.templateUri = templateUri;
    }

    public String getParameter(String name)
    {
      String value = super.getParameter(name);
      if ("template".equals(name) && ((value == null) || (value.length() == 0)))
      {
        value = templateUri;
      }
      return value;
    }
  }
}
