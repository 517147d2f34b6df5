package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import com.fentanix.eforms.api.Cell;
import com.fentanix.eforms.api.Context;
import com.fentanix.eforms.api.Data;
import com.fentanix.eforms.api.Form;
import com.fentanix.eforms.api.FormatStyle;
import com.fentanix.eforms.api.Template;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/**
 * The calculation functions' browser sources (eforms-functions.xml) against the server's: a
 * template whose result cells R{tab order} use every function, calculated in the browser and by
 * the library's Form from the same data.
 */
public class FunctionsBrowserTest extends ExampleServer
{
  private static final File TEMPLATE = new File("src/test/resources/functions.itx");
  private static final File DATA = new File("src/test/resources/functions.ifx");


  @Test
  void browserCalculatesEveryFunctionAsTheServerDoes() throws Exception
  {
    try (WebClient client = new WebClient(BrowserVersion.CHROME))
    {
      client.setIncorrectnessListener((message, origin) -> { });
      HtmlPage page = client.getPage(baseUrl + "form?template=" + encode(uri(TEMPLATE)) + "&data=" + encode(uri(DATA)));
      HtmlPage view = view(client, page);

      // The page comes with the server's results: the browser calculates them afresh, as when
      // each input cell is changed.
      page.executeJavaScript("for (var i = 0; i < $.$frm.cells.length; i++) $.$frm.$recalc($.$frm.cells[i]); $.$frmProxy.$showAll();");

      // The same on the server, in this thread, with the servlets' context for a browser request
      // without a remote user (the servlet has read the configuration by now).
      Context.getCurrent().put("locale", Locale.US);
      Context.getCurrent().put("timeZone", TimeZone.getDefault());
      Context.getCurrent().put("username", "guest");
      Form form = new Form(new Template(uri(TEMPLATE)));
      try (InputStream data = new FileInputStream(DATA))
      {
        form.merge(new Data(data), true);
      }
      int results = 0;
      for (Iterator cells = form.getCells().iterator(); cells.hasNext(); )
      {
        Cell cell = (Cell)cells.next();
        if (!cell.getName().matches("R\\d+"))
          continue;
        String tabOrder = cell.getName().substring(1);
        if (cell.isColumn())
        {
          for (int row = 0; row < cell.getValueCount(); row++)
            assertEquals(cell.getValueAsString(FormatStyle.Cell, row), value(view, "c_" + tabOrder + "_1_" + (row + 1)), cell.getName() + " row " + (row + 1));
        }
        else
          assertEquals(cell.getValueAsString(FormatStyle.Cell), value(view, "c_" + tabOrder + "_0_1"), cell.getName());
        results++;
      }
      assertTrue(results > 0);
      // R105 counts its comparisons and logic that hold: all of them, texts too.
      assertEquals("9.0", value(view, "c_105_0_1"));
    }
  }
}
