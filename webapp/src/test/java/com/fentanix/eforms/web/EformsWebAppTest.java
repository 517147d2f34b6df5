/*
 * Exercises the example web application end to end over plain HTTP. Each test sends a GET or a
 * form-encoded POST through one shared HttpClient to the Jetty that ExampleServer starts, then
 * checks the status, the Content-Type and the body. Form-page tests look for the script calls the
 * HTML renderer writes. Image tests parse the PDF and TIFF bytes with PdfReader and ImageIO.
 * Callback tests go through postCallback, which appends the sample template URI and the sample
 * data XML to whatever command they send to CallbackServlet. The getText, getBytes and get helpers
 * put USER_AGENT on every request.
 */
package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the web application (src/main/webapp with its web.xml) in an embedded Jetty on a free
 * loopback port and calls the servlets over HTTP, as a browser would.
 */
public class EformsWebAppTest extends ExampleServer
{
  // The library reads the browser from the User-Agent header, which every browser sends.
  private static final String USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36";

  /**
   * One client serves every test; the ten-second limit covers only opening a connection, not
   * waiting for a response.
   */
  private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();


  @Test
  void formPageLinksCoreScriptAndCarriesTheTemplateCells() throws Exception
  {
    // No template parameter: the bundled sample.
    HttpResponse<String> response = getText("form");

    assertEquals(200, response.statusCode());
    // The content type is passed as the assertion message, so a failure shows what actually came
    // back.
    assertTrue(contentType(response).startsWith("text/html"), contentType(response));
    String page = response.body();
    // The page must link the core script and hold the frame named view, which ExampleServer.view
    // reads in the browser tests.
    assertTrue(page.contains("forms/script/eforms-core.js"), page);
    assertTrue(page.contains("<iframe name=\"view\""), page);
    for (String cell : new String[] {"CustomerName", "Qty1", "Qty2", "Total", "OrderDate", "Color", "Urgent", "ItemDesc"})
    {
      // Each template cell must be declared by a $newCell call whose first argument is its quoted
      // name.
      assertTrue(page.contains("$.$frm.$newCell('" + cell + "',"), cell);
    }
    // The calculation sources come from WEB-INF/eforms/eforms-functions.xml.
    assertTrue(page.contains("$.$frm.functions.apply = function"), page);
    assertTrue(page.contains("$.$frm.functions.cell = function"), page);
    assertTrue(page.contains("$.$frm.functions.Add = function"), page);
    assertTrue(page.contains("$.$frm.functions.GrtOrEqual = function"), page);
    // The built-in PDF and help commands are on the toolbar (the sample has a help URL and no
    // submit query).
    assertTrue(page.contains("$.$frmProxy.commandMgr.$find('pdf')"), page);
    assertTrue(page.contains("$.$frmProxy.commandMgr.$find('help')"), page);
    assertTrue(!page.contains("$.$frmProxy.commandMgr.$find('submit')"), page);
  }


  @Test
  void formPageCarriesTheValuesOfTheDataUri() throws Exception
  {
    // Both the template and the data are given as file URIs, percent-encoded so that their colons
    // and slashes stay inside one parameter value.
    HttpResponse<String> response = getText("form?template=" + encode(uri(SAMPLE_TEMPLATE)) + "&data=" + encode(uri(SAMPLE_DATA)));

    assertEquals(200, response.statusCode());
    String page = response.body();
    assertTrue(page.contains("new $.$Data("), page);
    // Values from several cells, and from more than one row, must all arrive, not only the first.
    assertTrue(page.contains("$.$VString('Jane Doe')"), page);
    assertTrue(page.contains("$.$VString('Blue')"), page);
    assertTrue(page.contains("$.$VString('Widget')"), page);
    assertTrue(page.contains("$.$VString('Gadget')"), page);
  }


  @Test
  void formPageTakesEachCellValueOfTheQueryOnce() throws Exception
  {
    // Without a data parameter, cell-named parameters give the data: one row of the column.
    String page = getText("form?ItemDesc=Bolt").body();
    // Splitting on the escaped literal with limit -1 keeps trailing empty pieces, so the piece
    // count minus one is the exact number of matches. For example, one match at the very end gives
    // 2 pieces, and 2 - 1 = 1.
    assertEquals(1, page.split("\\$\\.\\$VString\\('Bolt'\\)", -1).length - 1, page);
  }


  @Test
  void formPageCarriesTheValuesOfPostedDataXml() throws Exception
  {
    String xml = new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8);
    // Unlike the test above, data carries the XML text itself, posted in a body that encode
    // escapes as a whole.
    String body = "template=" + encode(uri(SAMPLE_TEMPLATE)) + "&data=" + encode(xml);
    HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "form"))
      .header("User-Agent", USER_AGENT)
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString(body))
      .build();
    // The body is decoded as UTF-8, whatever charset the response declares.
    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

    assertEquals(200, response.statusCode());
    assertTrue(response.body().contains("$.$VString('Jane Doe')"), response.body());
  }


  @Test
  void formAndImageCallbackRenderPdfAndTiff() throws Exception
  {
    // With no template parameter, SampleTemplateRequest supplies the sample, and render=pdf
    // switches FormServlet to PdfImageRenderer.
    HttpResponse<byte[]> response = getBytes("form?render=pdf");

    assertEquals(200, response.statusCode());
    assertTrue(contentType(response).startsWith("application/pdf"), contentType(response));
    // The first five bytes are read as ISO-8859-1, so each byte maps to one char, and must form
    // the PDF header.
    assertTrue(new String(response.body(), 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));

    response = getBytes("form?render=tiff");
    assertEquals(200, response.statusCode());
    assertTrue(contentType(response).startsWith("image/tiff"), contentType(response));
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
    // The sample page is 8.5 x 11 inches at the default 144 DPI.
    assertEquals(1224, image.getWidth());
    // 11 x 144 = 1584, just as 8.5 x 144 gave the 1224 above.
    assertEquals(1584, image.getHeight());

    // The toolbar's PDF command posts the form's data to cmd=image. The sample prints two pages.
    response = postCallback("cmd=image&t=pdf&title=order");
    // The title parameter names the download: order becomes the attachment file name order.pdf.
    assertEquals("attachment;filename=\"order.pdf\"", response.headers().firstValue("Content-Disposition").orElse(""));
    PdfReader pdf = new PdfReader(response.body());
    assertEquals(2, pdf.getNumberOfPages());
    // Extracting text from page 1 shows that the merged data was printed, not only the template.
    assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Customer name Jane Doe"));

    // TIFF compression tag values: PackBits 32773, Deflate 32946.
    int[] tags = {32773, 32946};
    String[] compressions = {"PackBits", "Deflate"};
    // Each pass asks for 100 DPI with one compression and then inspects the first of the two
    // pages.
    for (int i = 0; i < compressions.length; i++)
    {
      response = postCallback("cmd=image&t=tiff&r=100&c=" + compressions[i]);
      ImageReader tiff = ImageIO.getImageReadersByFormatName("tiff").next();
      tiff.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(response.body())));
      // Passing true lets the reader scan the whole stream, so every page is counted.
      assertEquals(2, tiff.getNumImages(true));
      // 8.5 x 11 inches at 100 DPI.
      assertEquals(850, tiff.getWidth(0));
      assertEquals(1100, tiff.getHeight(0));
      // Field 259 of the first image's directory is the TIFF Compression tag, and its value must
      // match the scheme that was asked for.
      assertEquals(tags[i], TIFFDirectory.createFromMetadata(tiff.getImageMetadata(0)).getTIFFField(259).getAsInt(0));
      // Reading page 0 shows that the compressed pixels actually decode.
      assertNotNull(tiff.read(0));
    }
  }


  @Test
  void printCallbackSpoolsOnePostScriptPagePerPrintedPage(@TempDir Path folder) throws Exception
  {
    // The example's printer is the PostScript file stand-in in stubs/.
    System.setProperty("eforms.printer.folder", folder.toString());
    assertEquals(200, postCallback("cmd=print").statusCode());

    File[] jobs = folder.toFile().listFiles();
    // The temporary folder starts empty, so the single file found afterwards is this print job.
    assertEquals(1, jobs.length);
    String postScript = Files.readString(jobs[0].toPath(), StandardCharsets.ISO_8859_1);
    assertTrue(postScript.startsWith("%!PS"));
    // Each page starts with a %%Page: comment at the start of a line. Counting the pieces minus
    // one, as above, gives 2 for the sample's two pages.
    assertEquals(2, postScript.split("\n%%Page: ", -1).length - 1);
  }


  private static HttpResponse<byte[]> postCallback(String parameters) throws Exception
  {
    String xml = new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8);
    // The template and the full sample data are appended after the caller's parameters, so those
    // parameters must not end with an ampersand.
    String body = parameters + "&template=" + encode(uri(SAMPLE_TEMPLATE)) + "&data=" + encode(xml);
    HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "CallbackServlet"))
      .header("User-Agent", USER_AGENT)
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString(body))
      .build();
    return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
  }


  @Test
  void viewReturnsThePageFields() throws Exception
  {
    // cmd=view renders one named page of the template as a document that reaches the form through
    // parent.
    HttpResponse<String> response = getText("CallbackServlet?cmd=view&template=" + encode(uri(SAMPLE_TEMPLATE)) + "&page=Page1");

    assertEquals(200, response.statusCode());
    assertTrue(contentType(response).startsWith("text/html"), contentType(response));
    String page = response.body();
    assertTrue(page.contains("var frm = parent.$.$frm;"), page);
    assertTrue(page.contains("frm.$newCellProxy("), page);
    for (String cell : new String[] {"CustomerName", "Qty1", "Qty2", "Total", "OrderDate", "Color", "Urgent", "ItemDesc"})
    {
      // A cell name may appear in single or in double quotes, and either one passes.
      assertTrue(page.contains("'" + cell + "'") || page.contains("\"" + cell + "\""), cell);
    }
    // The page must fetch its background through cmd=bgImage, which the next test checks.
    assertTrue(page.contains("cmd=bgImage"), page);
  }


  @Test
  void backgroundImageIsAnImage() throws Exception
  {
    HttpResponse<byte[]> response = getBytes("CallbackServlet?cmd=bgImage&template=" + encode(uri(SAMPLE_TEMPLATE)) + "&page=Page1");

    assertEquals(200, response.statusCode());
    assertTrue(contentType(response).startsWith("image/"), contentType(response));
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
    assertNotNull(image);
    // The sample page is 9792 x 12672 template units, 16 units to a pixel.
    assertEquals(9792 / 16 + 1, image.getWidth());
    // So the image is 9792 / 16 + 1 = 613 pixels wide and 12672 / 16 + 1 = 793 pixels high.
    assertEquals(12672 / 16 + 1, image.getHeight());
  }


  @Test
  void unknownCommandGivesTheErrorPage() throws Exception
  {
    HttpResponse<String> response = getText("CallbackServlet?cmd=noSuchCommand");

    // The error comes back with status 200, inside a script page that builds and shows a
    // FormException, so the check is on the body.
    assertEquals(200, response.statusCode());
    String page = response.body();
    assertTrue(page.contains("new FormException(FormExceptionType.InvalidRequestParameter,"), page);
    assertTrue(page.contains("$.$Dialog.$showException(e);"), page);
  }


  @Test
  void dialogCommandWritesTheGivenHtmlAsText() throws Exception
  {
    HttpResponse<String> response = getText("CallbackServlet?cmd=dlg&html=" + encode("<b>Bolt & nut</b>"));

    assertEquals(200, response.statusCode());
    // The html value is echoed with <, > and & turned into entities, so the markup shows as text
    // instead of being rendered.
    assertEquals("&lt;b&gt;Bolt &amp; nut&lt;/b&gt;", response.body().trim());
  }


  private static HttpResponse<String> getText(String path) throws Exception
  {
    return client.send(get(path), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
  }


  private static HttpResponse<byte[]> getBytes(String path) throws Exception
  {
    return client.send(get(path), HttpResponse.BodyHandlers.ofByteArray());
  }


  private static HttpRequest get(String path)
  {
    return HttpRequest.newBuilder(URI.create(baseUrl + path)).header("User-Agent", USER_AGENT).GET().build();
  }


  private static String contentType(HttpResponse<?> response)
  {
    // The result is empty when the header is missing, so the startsWith checks then fail with an
    // empty message instead of throwing.
    return response.headers().firstValue("Content-Type").orElse("");
  }
}
