package com.fentanix.eforms.web;

import com.fentanix.eforms.api.Configuration;
import com.fentanix.eforms.api.Context;

import java.io.IOException;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of the servlets that call the forms library. The library reads its configuration
 * from WEB-INF/eforms, and every call reads the user's locale, time zone and name from the
 * per-thread Context table, which nothing in the library fills.
 */
public abstract class EformsServlet extends HttpServlet
{
  /**
   * The user name for requests that carry no authenticated user.
   */
  public static final String GUEST_USERNAME = "guest";

  /**
   * The folder, relative to the web application, that holds eforms-integration.xml,
   * eforms-preferences.xml and eforms-functions.xml.
   */
  public static final String CONFIGURATION_PATH = "/WEB-INF/eforms";


  public void init() throws ServletException
  {
    super.init();
    // Only the first call takes effect, so both servlets may call it.
    Configuration.initialize(getServletContext().getRealPath(CONFIGURATION_PATH));
  }


  protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // The table belongs to the pooled thread, so it is emptied first: nothing from an earlier
    // request (such as the cached multipart parameters) is seen by this one.
    Hashtable context = Context.getCurrent();
    context.clear();
    context.put("locale", request.getLocale());
    context.put("timeZone", TimeZone.getDefault());
    context.put("username", (request.getRemoteUser() != null) ? request.getRemoteUser() : GUEST_USERNAME);

    super.service(request, response);
  }
}
