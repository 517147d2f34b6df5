package com.fentanix.eforms.web;

import com.fentanix.eforms.api.HtmlFormRenderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the callback URL (callback/@page, CallbackServlet by default) that every rendered form
 * page calls for its view, images, queries and dialogs. The "cmd" parameter picks the action.
 */
public class CallbackServlet extends EformsServlet
{
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
  {
    handleCallback(request, response);
  }


  protected void doPost(HttpServletRequest request, HttpServletResponse response)
  {
    handleCallback(request, response);
  }


  private void handleCallback(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      HtmlFormRenderer.handleCallback(request, response);
    }
    catch (Throwable thrown)
    {
      // The library answers with the error in the form the command expects: a script that
      // throws for script commands, an error page for the others.
      HtmlFormRenderer.handleCallbackException(thrown, request, response);
    }
  }
}
