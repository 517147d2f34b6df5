package com.fentanix.eforms.web;

import com.fentanix.eforms.api.HtmlFormRenderer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The integrator's I-Sign deletion page (eforms-integration.xml iSign/@deletionUrl), opened by a
 * signature cell's delete with the cell's "cellName" and 0-based "row". It asks for a
 * confirmation (the form posts to the page's own URL, which keeps both) and hands the answer back
 * to the form page (HtmlFormRenderer.handleISignDelete, which posts cmd=restoreISignDelete to the
 * callback servlet).
 */
public class ISignDeletionServlet extends EformsServlet
{
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    response.setContentType("text/html; charset=UTF-8");
    String authorized = request.getParameter("authorized");
    if (authorized == null)
    {
      response.getWriter().write("<html><body><form method=\"post\">"
        + "<p>Delete the signature? <button name=\"authorized\" value=\"true\">Delete</button> "
        + "<button name=\"authorized\" value=\"false\">Cancel</button></p>"
        + "</form></body></html>");
      return;
    }
    HtmlFormRenderer.handleISignDelete(response, request.getContextPath() + "/CallbackServlet", request.getParameter("cellName"),
      Integer.parseInt(request.getParameter("row")), "true".equals(authorized));
  }


  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    doGet(request, response);
  }
}
