package com.fentanix.eforms.web;

import com.fentanix.eforms.api.HtmlFormRenderer;
import com.fentanix.eforms.api.Signer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The integrator's I-Sign authentication page (eforms-integration.xml iSign/@authenticationUrl),
 * opened by a signature cell's "Click Here To Sign" with the cell's "cellName" and 0-based "row".
 * It asks for a name (the form posts to the page's own URL, which keeps both) and hands a signer
 * with that common name back to the form page (HtmlFormRenderer.handleISignCreate, which posts
 * cmd=restoreISignCreate to the callback servlet). A real page would authenticate the user first.
 */
public class ISignAuthenticationServlet extends EformsServlet
{
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    request.setCharacterEncoding("UTF-8");
    response.setContentType("text/html; charset=UTF-8");
    String name = request.getParameter("name");
    if ((name == null) || (name.trim().length() == 0))
    {
      response.getWriter().write("<html><body><form method=\"post\">"
        + "<p>Sign as: <input type=\"text\" name=\"name\"> <input type=\"submit\" value=\"Sign\"></p>"
        + "</form></body></html>");
      return;
    }
    Signer signer = new Signer();
    signer.setCommonName(name.trim());
    HtmlFormRenderer.handleISignCreate(response, request.getContextPath() + "/CallbackServlet", request.getParameter("cellName"),
      Integer.parseInt(request.getParameter("row")), signer);
  }


  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    doGet(request, response);
  }
}
