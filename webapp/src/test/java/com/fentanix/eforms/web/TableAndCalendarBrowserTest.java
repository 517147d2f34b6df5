package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The view page's table scroll bar and date picker, in a browser that runs the pages' scripts
 * (HtmlUnit as Chrome), on table.itx: the column Item (2 visible rows, a scroll bar) with 4 rows of
 * table.ifx, the date cell Due and the cell Later (Due + 30 days).
 */
public class TableAndCalendarBrowserTest extends ExampleServer
{
  private WebClient client;
  private HtmlPage form;
  private HtmlPage view;


  @BeforeEach
  void open() throws Exception
  {
    client = new WebClient(BrowserVersion.CHROME);
    client.setIncorrectnessListener((message, origin) -> { });
    form = client.getPage(baseUrl + "form?template=" + encode(uri(new File("src/test/resources/table.itx"))) +
      "&data=" + encode(uri(new File("src/test/resources/table.ifx"))));
    view = view(client, form);
  }


  @AfterEach
  void close()
  {
    client.close();
  }


  @Test
  void scrollBarShowsFurtherRowsThatTakeTypedValues() throws Exception
  {
    // The scroll bar shows while the table has the focus (HtmlUnit clicks only shown elements).
    assertEquals("hidden", view.getHtmlElementById("tp_0_dn").getStyleElement("visibility").getValue());
    row(1).focus();
    click("dn");
    click("dn");
    assertEquals("three four", rows());

    HtmlTextArea fourth = row(2);
    fourth.focus();
    fourth.setText("FOUR");
    fourth.blur();
    assertTrue(js("$.$frm.$toXml()").contains("<table3 index=\"4\"><Item>FOUR</Item></table3>"));

    click("pup");
    assertEquals("one two", rows());
    // Past the rows held, one empty row to type into.
    click("pdn");
    click("pdn");
    assertEquals("FOUR ", rows());
  }


  @Test
  void insertAndDeleteShiftTheRows() throws Exception
  {
    row(2).focus();
    click("ins");
    assertEquals("one,,two,three,four", items());
    assertEquals("one ", rows());
    click("del");
    click("del");
    assertEquals("one,three,four", items());
    assertEquals("one three", rows());
  }


  @Test
  void calendarDayGoesIntoTheDateCellAndRecalculates() throws Exception
  {
    view.<HtmlElement>getHtmlElementById("c_1_0_1").mouseOver();
    view.<HtmlElement>getHtmlElementById("cl_c_1_0_1_cal").click();
    // The month view opens at the cell's date (March 2024); to the next month, then a day.
    HtmlElement calendar = view.getHtmlElementById("calendar");
    calendar.<HtmlElement>getFirstByXPath(".//td[@data-move='1']").click();
    assertTrue(calendar.asNormalizedText().startsWith("«\t‹\tApril 2024\t›\t»\nSun\tMon"), calendar.asNormalizedText());
    calendar.<HtmlElement>getFirstByXPath(".//td[@data-day='20']").click();
    assertEquals("04/20/2024", value(view, "c_1_0_1"));
    assertEquals("05/20/2024", value(view, "c_2_0_1"));
  }


  private HtmlTextArea row(int row)
  {
    return view.getHtmlElementById("c_3_1_" + row);
  }


  // The shown rows of Item.
  private String rows()
  {
    return row(1).getText() + " " + row(2).getText();
  }


  // All rows of Item in the form.
  private String items()
  {
    return js("$.$frm.$findCell('Item').value.map(function(v) { return v.v || ''; }).join()");
  }


  private void click(String control) throws Exception
  {
    view.<HtmlElement>getFirstByXPath("//div[@id='tp_0_" + control + "']/a").click();
  }


  private String js(String script)
  {
    return form.executeJavaScript(script).getJavaScriptResult().toString();
  }
}
