/*
 * Starts a stub HTTP server, posts a query command to the callback servlet that names the stub's
 * URL, and then checks both the request the servlet sent and the script it returned. The stub's
 * handler stores the request line in a shared array, which the assertions read after the servlet
 * has answered. The stub must be running before the post, and it is stopped in finally even when
 * an assertion fails.
 */
package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * The browser's query route: CallbackServlet in an embedded Jetty runs a template's HTTP lookup
 * against a server of the test's own, both on free loopback ports.
 */
public class QueryCallbackTest extends ExampleServer
{
  @Test
  void lookupAnswersWithTheQueryResponseScript() throws Exception
  {
    // Port 0 lets the OS pick a free port, and the URL below reads it back through
    // getAddress().getPort().
    HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A one-element array lets the handler lambda hand a value to the test thread, because a
    // lambda cannot assign a captured local.
    String[] seen = new String[1];
    lookup.createContext("/", exchange ->
    {
      seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
      byte[] out = "Name=Ann Lee\r\n".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      // The length is the count of UTF-8 bytes actually written, so the body has a fixed length
      // that the client can read to its end.
      exchange.sendResponseHeaders(200, out.length);
      exchange.getResponseBody().write(out);
      exchange.close();
    });
    lookup.start();

    try
    {
      // As the page's script posts it: every calculation of the query evaluated to a typed
      // canonical value, here the URL.
      String body = "cmd=query&type=Lookup&cellName=CustId&lookupRow=0&lookupValue=" + encode("t:C1")
        + "&template=" + encode(getClass().getResource("/lookup.itx").toURI().toString())
        + "&url=" + encode("t:http://127.0.0.1:" + lookup.getAddress().getPort() + "/lookup?id=C1");
      HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "CallbackServlet"))
        .header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36")
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(body))
        .build();
      HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

      assertEquals(200, response.statusCode());
      assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/x-eforms-script-javascript"));
      // This proves the servlet used a GET and forwarded the URL's path and query unchanged.
      assertEquals("GET /lookup?id=C1", seen[0]);
      String script = response.body();
      // The three checks fix the script's start, one string value and its end, without fixing the
      // full text of the Data entry.
      assertTrue(script.startsWith("new $.$QueryResponse([new $.$Data("), script);
      assertTrue(script.contains("$.$VString('Ann Lee')"), script);
      assertTrue(script.endsWith("],$.$QueryResponseType.Data)"), script);
    }
    finally
    {
      // A delay of 0 stops the stub at once, and doing it in finally keeps a failed assertion from
      // leaving the port bound.
      lookup.stop(0);
    }
  }
}
