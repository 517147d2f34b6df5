package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the example form in a browser that runs the pages' scripts (HtmlUnit, as Chrome and as
 * Firefox), against the web application in an embedded Jetty on a free loopback port.
 */
public class EformsBrowserTest extends ExampleServer
{

  @Test
  void formShowsTheDataRecalculatesKeepsValuesAcrossPagesAndAsksForRequiredCells() throws Exception
  {
    // Chrome counts as "safari" in the library's browser check, Firefox as "firefox".
    for (BrowserVersion browser : new BrowserVersion[] {BrowserVersion.CHROME, BrowserVersion.FIREFOX})
    {
      try (WebClient client = new WebClient(browser))
      {
        // Jetty serves scripts as application/javascript, which HtmlUnit reports as obsolete.
        client.setIncorrectnessListener((message, origin) -> { });
        String data = encode(uri(SAMPLE_DATA));
        HtmlPage form = client.getPage(baseUrl + "form?data=" + data);
        HtmlPage view = view(client, form);

        // The merged data, formatted: the date through the cell's MM/DD/YYYY format.
        assertEquals("Jane Doe", value(view, "c_1_0_1"), browser.getNickname());
        assertEquals("5", value(view, "c_4_0_1"));
        assertEquals("03/15/2024", value(view, "c_5_0_1"));
        assertEquals("Gadget", value(view, "c_8_1_2"));
        assertTrue(form.getHtmlElementById("tb_pdf").asNormalizedText().contains("PDF"));

        // Qty1 + Qty2 = Total, recalculated as the quantity is left.
        HtmlTextInput qty = view.getHtmlElementById("c_2_0_1");
        qty.select();
        qty.type("10");
        qty.blur();
        assertEquals("13", value(view, "c_4_0_1"));

        // To the notes page and back: the entered value stays.
        form.<HtmlElement>getHtmlElementById("tab_Page2").click();
        view = view(client, form);
        assertNotNull(view.getElementById("c_9_0_1"));
        form.<HtmlElement>getHtmlElementById("tab_Page1").click();
        view = view(client, form);
        assertEquals("10", value(view, "c_2_0_1"));
        assertEquals("13", value(view, "c_4_0_1"));

        // The customer name is required.
        HtmlTextInput name = view.getHtmlElementById("c_1_0_1");
        name.focus();
        name.setValue("");
        name.blur();
        assertEquals("You must enter a value there.", form.getHtmlElementById("divNotification").asNormalizedText());
      }
    }
  }


  @Test
  void pictureAndSignatureGoThroughTheirWindowsIntoTheCells(@TempDir Path dir) throws Exception
  {
    File gif = dir.resolve("photo.gif").toFile();
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
    try (WebClient client = new WebClient(BrowserVersion.CHROME))
    {
      client.setIncorrectnessListener((message, origin) -> { });
      HtmlPage form = client.getPage(baseUrl + "form");
      HtmlPage view = view(client, form);

      // Click to insert: the dialog window's cmd=simpleDialog frame posts the file to cmd=putFile.
      view.<HtmlElement>getHtmlElementById("pic_c_9_0_1_ins").click();
      HtmlPage dialog = (HtmlPage)window(client).getFrames().get(0).getEnclosedPage();
      dialog.<HtmlFileInput>getFirstByXPath("//input[@type='file']").setFiles(gif);
      dialog.<HtmlElement>getFirstByXPath("//input[@type='submit']").click();
      client.waitForBackgroundJavaScriptStartingBefore(1000);
      assertTrue(view.getHtmlElementById("c_9_0_1").getAttribute("src").contains("cmd=getThumbnail&w=223&h=97&bg=ffffff&rid="));
      assertTrue(form.executeJavaScript("$.$frm.$toXml()").getJavaScriptResult().toString()
        .contains("<Photo content-type=\"image/gif\">" + Base64.getEncoder().encodeToString(Files.readAllBytes(gif.toPath())) + "</Photo>"));

      // Click Here To Sign: the authentication page's signer comes back through cmd=restoreISignCreate.
      view.<HtmlElement>getHtmlElementById("sg_c_10_0_1_sign").click();
      HtmlPage authentication = window(client);
      authentication.<HtmlTextInput>getElementByName("name").type("Jane Doe");
      authentication.<HtmlElement>getFirstByXPath("//input[@type='submit']").click();
      client.waitForBackgroundJavaScriptStartingBefore(1000);
      assertEquals("Jane Doe", value(view, "c_10_0_1"));
    }
  }


  // The page of the window that the form opened last.
  private static HtmlPage window(WebClient client)
  {
    client.waitForBackgroundJavaScriptStartingBefore(1000);
    return (HtmlPage)client.getCurrentWindow().getTopWindow().getEnclosedPage();
  }
}
