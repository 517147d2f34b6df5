package com.fentanix.eforms.web;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * The example web application (src/main/webapp with its web.xml) in an embedded Jetty on a free
 * loopback port, started for each test class that extends this one and calls it over HTTP.
 */
abstract class ExampleServer
{
  static final File WEBAPP_DIR = new File("src/main/webapp");
  static final File SAMPLE_TEMPLATE = new File(WEBAPP_DIR, "WEB-INF/eforms/samples/sample.itx");
  static final File SAMPLE_DATA = new File(WEBAPP_DIR, "WEB-INF/eforms/samples/sample.ifx");

  static String baseUrl;
  private static Server server;


  @BeforeAll
  static void startServer() throws Exception
  {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(0);
    server.addConnector(connector);

    // The browser files are resources of the eforms library and of the stubs' date picker
    // stand-in (META-INF/resources), which a container serves from the jars in WEB-INF/lib; here
    // both are on the class path.
    WebAppContext webapp = new WebAppContext();
    webapp.setContextPath("/");
    webapp.setBaseResource(new ResourceCollection(Resource.newResource(WEBAPP_DIR.getAbsolutePath()),
      Resource.newResource(resources("eforms-core.js")), Resource.newResource(resources("Calendar.js"))));
    webapp.setParentLoaderPriority(true);
    webapp.setThrowUnavailableOnStartupException(true);
    server.setHandler(webapp);
    server.start();

    baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/";
  }


  // The META-INF/resources folder of the jar that holds a browser script.
  private static String resources(String script)
  {
    URL url = ExampleServer.class.getClassLoader().getResource("META-INF/resources/forms/script/" + script);
    return url.toString().replace("forms/script/" + script, "");
  }


  @AfterAll
  static void stopServer() throws Exception
  {
    server.stop();
  }


  // The library decodes %XX escapes but not "+", so spaces are sent as %20.
  static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }


  static String uri(File file)
  {
    return file.getAbsoluteFile().toURI().toString();
  }


  // The page in a form page's view frame, once the scripts have run.
  static HtmlPage view(WebClient client, HtmlPage form)
  {
    client.waitForBackgroundJavaScriptStartingBefore(1000);
    return (HtmlPage)form.getFrameByName("view").getEnclosedPage();
  }


  // The text of a field of the view page (a cell as tall as two lines of its font is a text area).
  static String value(HtmlPage view, String id)
  {
    HtmlElement element = view.getHtmlElementById(id);
    return (element instanceof HtmlTextArea) ? ((HtmlTextArea)element).getText() : ((HtmlInput)element).getValue();
  }
}
