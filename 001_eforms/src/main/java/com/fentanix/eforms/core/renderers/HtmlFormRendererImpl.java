/*
 * Renders an eForm as an HTML page: the head holds stylesheets, script includes and one inline
 * script that rebuilds the template, the form's data and its per-request changes as JavaScript
 * objects under the $ namespace, and the body holds the containers that script works with. Parts
 * that depend only on the template are rendered once into a string and cached on the template:
 * localization strings per language, the form object with its cells, choice lists, buttons and
 * calculations, and the initialization script. Everything else is written fresh on each render.
 * prepareJob creates the required-function table and moves the current page or cell to an
 * accessible one; finalizeJob restores them and drops the table, and renderFormObject relies on
 * that table existing. The class also serializes the form's modifiers to an offline XML document,
 * builds the built-in toolbar commands lazily, and writes small self-submitting pages for
 * signature postbacks.
 */
package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.NotificationLevel;
import com.fentanix.eforms.api.ToolbarButtonStyle;
import com.fentanix.eforms.api.ToolbarPosition;
import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.commands.HttpCommandImpl;
import com.fentanix.eforms.core.commands.ScriptCommandImpl;
import com.fentanix.eforms.core.commands.TargetImpl;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.ChoiceListImpl;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.PageImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.http.CallbackHandler;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.ClientIntegration;
import com.fentanix.eforms.core.integration.services.SitePreferences;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.modifiers.CellModifier;
import com.fentanix.eforms.core.modifiers.ChoiceListModifier;
import com.fentanix.eforms.core.modifiers.PageModifier;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IHtmlFormRendererImpl;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.queries.SqlQuerySettings;
import com.fentanix.eforms.core.signing.SignerImpl;
import com.fentanix.eforms.core.templatemodel.Button;
import com.fentanix.eforms.core.templatemodel.Script;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateChoiceList;
import com.fentanix.eforms.core.templatemodel.TemplateFormProperty;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.calculations.functions.ConstantValueFunction;
import com.fentanix.eforms.core.templatemodel.calculations.functions.Function;
import com.fentanix.eforms.core.templatemodel.calculations.functions.FunctionSet;
import com.fentanix.eforms.core.templatemodel.calculations.functions.JavaScriptFunction;
import com.fentanix.eforms.core.templatemodel.calculations.functions.JavaScriptFunctionSet;
import com.fentanix.eforms.core.templatemodel.calculations.functions.RowColumnFunction;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.LiteralToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.TemplateCellToken;
import com.fentanix.eforms.core.templatemodel.formatters.CharacterFormatter;
import com.fentanix.eforms.core.toolbars.ToolbarButtonImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.utilities.StringBuilder;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * HTML renderer whose state falls into three groups: display settings the caller sets before
 * rendering (read-only, title, notification, toolbar position and style, page tabs), collections
 * of commands and toolbar items, and scratch state that is only valid during one render (saved
 * current page, cell and row, required functions and the per-cell calculation flags).
 */
public class HtmlFormRendererImpl extends FormRendererImpl implements
    IHtmlFormRendererImpl 
  {
  public HtmlFormRendererImpl()
    {
    }
  
  public HtmlFormRendererImpl(FormImpl form)
    {
    super(form);
    }
  /**
   * Replacing the form drops the built-in commands and toolbar items, because which built-ins
   * exist depends on the template (submit query, help URL) and the form; the next getter call
   * rebuilds them for the new form.
   */
  public void setForm(IFormImpl form)
    {
    super.setForm(form);
    
    builtInCommands=null;
    builtInToolbarItems=null;
    }

  // IFormRenderer Interface region

  public boolean isReadOnly()
    {
    return readOnly;
    }

  public void setReadOnly(boolean readOnly)
    {
    this.readOnly=readOnly;
    }

  public boolean isAutoResize()
    {
    return autoResize;
    }

  public void setAutoResize(boolean autoResize)
    {
    this.autoResize=autoResize;
    }

  /**
   * Suggested window width, derived from the template's default width divided by 16 plus a fixed
   * 30; for example a default width of 12800 gives 30+800=830. The onload script bakes this number
   * in when auto resize is on.
   */
  public int getWidth()
    {
    assertForm();

    return 30+template.getDefaultWidth()/16;
    }

  /**
   * Suggested window height: the template's default height divided by 16 plus 31, then one extra
   * band for each visible piece of chrome. For example a default height of 16000 gives 1031; with
   * a notification set, the toolbar at Both and three tab-visible accessible pages, it becomes
   * 1031 plus the notification bar height, two toolbar heights and the page tab height.
   */
  public int getHeight()
    {
    assertForm();

    int height=31+template.getDefaultHeight()/16;

    if(notificationMessage!=null)
      {
      height+=Integration.getNotificationBarHeight();
      }

    if(isTopToolbarVisible())
      {
      height+=Integration.getToolbarHeight();
      }

    // Tabs only add height when more than one accessible, tab-visible page exists; a single tab
    // counts as zero here.
    if(getPageTabCount()>1)
      {
      height+=Integration.getPageTabsHeight();
      }

    if(isBottomToolbarVisible())
      {
      height+=Integration.getToolbarHeight();
      }

    return height;
    }

  public String getWindowTitle()
    {
    return windowTitle;
    }

  public void setWindowTitle(String windowTitle)
    {
    this.windowTitle=windowTitle;
    }

  /**
   * Shorthand that shows the message at the Notice level.
   */
  public void setNotification(String notificationMessage)
    {
    setNotification(notificationMessage, NotificationLevel.Notice);
    }

  /**
   * A non-null message is what makes the notification bar count in getHeight and appear in the
   * offline XML; both fields are stored as given, with no check on either.
   */
  public void setNotification(
    String notificationMessage, 
    NotificationLevel notificationLevel)
    {
    this.notificationMessage=notificationMessage;
    this.notificationLevel=notificationLevel;
    }

  public String getNotificationMessage()
    {
    return notificationMessage;
    }

  public NotificationLevel getNotificationLevel()
    {
    return notificationLevel;
    }

  public CommandCollectionImpl getCommands()
    {
    return commands;
    }

  /**
   * Built on first request from the current form and cached until setForm is called again;
   * assertForm inside the builder runs before anything is created.
   */
  public CommandCollectionImpl getBuiltInCommands()
    {
    assertBuiltInCommandsAndToolbarItems();
    
    return builtInCommands;
    }

  public ToolbarItemCollectionImpl getToolbarItems()
    {
    return toolbarItems;
    }

  /**
   * Shares its lazy build with getBuiltInCommands, so calling either getter fills both collections
   * at once.
   */
  public ToolbarItemCollectionImpl getBuiltInToolbarItems()
    {
    assertBuiltInCommandsAndToolbarItems();
    
    return builtInToolbarItems;
    }

  public ToolbarPosition getToolbarPosition()
    {
    return toolbarPosition;
    }

  public void setToolbarPosition(ToolbarPosition toolbarPosition)
    {
    this.toolbarPosition=toolbarPosition;
    }

  public ToolbarButtonStyle getToolbarButtonStyle()
    {
    return toolbarButtonStyle;
    }

  public void setToolbarButtonStyle(ToolbarButtonStyle toolbarButtonStyle)
    {
    this.toolbarButtonStyle=toolbarButtonStyle;
    }

  public boolean isPageTabsVisible()
    {
    return pageTabsVisible;
    }

  public void setPageTabsVisible(boolean pageTabsVisible)
    {
    this.pageTabsVisible=pageTabsVisible;
    }

  /**
   * Serializes the same document getOfflineDom builds, so it carries the same side effect of
   * briefly adjusting and then restoring the current page and cell.
   */
  public String getOfflineXml()
    {
    return new XmlSerializer(getOfflineDom()).getString(true);
    }

  /**
   * Builds a templatemodification XML document recording the read-only flag, window title,
   * notification, page tab visibility, and every page, cell and choice list modifier. The current
   * page and cell are adjusted first so the same accessibility rule and exception apply as for a
   * full render, and the finally block restores them whether or not building succeeds.
   */
  public Document getOfflineDom()
    {
    assertForm();

    try
      {
      // Throws a ConfigurationError when no page is accessible; the finally block still runs and
      // restores the saved position, because the saved fields are assigned before any check.
      adjustCurrentPageAndCell();

      // Prepare DOM.

      Document doc=CachedDocumentBuilder.getBuilderInstance().newDocument();

      Element xmlTemplateModification=doc.createElement("templatemodification");

      // Boolean attributes are written as the strings true and false through Boolean.toString, the
      // same convention used for every flag below.
      xmlTemplateModification.setAttribute(
        "readOnly", 
        Boolean.valueOf(readOnly).toString());
      xmlTemplateModification.setAttribute("windowTitle", windowTitle);

      doc.appendChild(xmlTemplateModification);

      // Add notification data.

      if(notificationMessage!=null)
        {
        // Written only when a message is set; the level attribute uses the level's enum name.
        Element xmlNotification=doc.createElement("notification");

        xmlNotification.setAttribute("level", notificationLevel.toString());

        Text text=doc.createTextNode(notificationMessage);

        xmlNotification.appendChild(text);
        xmlTemplateModification.appendChild(xmlNotification);
        }

      // Add pageTabs data.

      Element xmlPageTabs=doc.createElement("pageTabs");

      xmlPageTabs.setAttribute(
        "visible", 
        Boolean.valueOf(pageTabsVisible).toString());

      xmlTemplateModification.appendChild(xmlPageTabs);

      // Add modifiers.

      Element xmlModifiers=doc.createElement("modifiers");

      // Pages without a modifier contribute nothing, so the modifiers element lists only pages
      // that have one.
      for(Iterator iterator=form.getPages().iterator();iterator.hasNext();)
        {
        PageImpl page=(PageImpl)iterator.next();
        PageModifier pageModifier=page.getModifier();

        if(pageModifier!=null)
          {
          Element xmlModifier=doc.createElement("page");

          xmlModifier.setAttribute("name", pageModifier.getName());

          // Each property is written as a pair: the ...Modified flag always appears, and the value
          // attribute appears only when the flag is true. A reader can therefore tell an
          // unmodified property from one explicitly set to false.
          xmlModifier.setAttribute(
            "tabVisibleModified", 
            Boolean.valueOf(pageModifier.isTabVisibleModified()).toString());

          if(pageModifier.isTabVisibleModified())
            {
            xmlModifier.setAttribute(
              "tabVisible", 
              Boolean.valueOf(pageModifier.isTabVisible()).toString());
            }

          xmlModifier.setAttribute(
            "accessibleModified", 
            Boolean.valueOf(pageModifier.isAccessibleModified()).toString());

          if(pageModifier.isAccessibleModified())
            {
            xmlModifier.setAttribute(
              "accessible", 
              Boolean.valueOf(pageModifier.isAccessible()).toString());
            }

          xmlModifier.setAttribute(
            "printableModified", 
            Boolean.valueOf(pageModifier.isPrintableModified()).toString());

          if(pageModifier.isPrintableModified())
            {
            xmlModifier.setAttribute(
              "printable", 
              Boolean.valueOf(pageModifier.isPrintable()).toString());
            }

          xmlModifiers.appendChild(xmlModifier);
          }
        }

      // Cells follow the same flag-and-value pattern as pages, covering enabled, entry type,
      // choice list and allow-other-values.
      for(Iterator iterator=form.getCells().iterator();iterator.hasNext();)
        {
        CellImpl cell=(CellImpl)iterator.next();
        CellModifier cellModifier=cell.getModifier();

        if(cellModifier!=null)
          {
          Element xmlModifier=doc.createElement("cell");

          xmlModifier.setAttribute("name", cellModifier.getName());

          xmlModifier.setAttribute(
            "enabledModified", 
            Boolean.valueOf(cellModifier.isEnabledModified()).toString());

          if(cellModifier.isEnabledModified())
            {
            xmlModifier.setAttribute(
              "enabled", 
              Boolean.valueOf(cellModifier.isEnabled()).toString());
            }

          xmlModifier.setAttribute(
            "entryTypeModified", 
            Boolean.valueOf(
              cellModifier.isEntryTypeModified()).toString());

          if(cellModifier.isEntryTypeModified())
            {
            xmlModifier.setAttribute(
              "entryType", 
              cellModifier.getEntryType().toString());
            }

          xmlModifier.setAttribute(
            "choiceListModified", 
            Boolean.valueOf(
              cellModifier.isChoiceListModified()).toString());

          if(cellModifier.isChoiceListModified())
            {
            // A modifier that removed the choice list (set it to null) is recorded as an empty
            // name rather than omitting the attribute, so choiceListModified=true with
            // choiceList="" means the cell has no list.
            xmlModifier.setAttribute(
              "choiceList", 
              cellModifier.getChoiceList()!=null?
                cellModifier.getChoiceList().getName():"");
            }

          xmlModifier.setAttribute(
            "allowOtherValuesModified", 
            Boolean.valueOf(
              cellModifier.isAllowOtherValuesModified()).toString());

          if(cellModifier.isAllowOtherValuesModified())
            {
            xmlModifier.setAttribute(
              "allowOtherValues", 
              Boolean.valueOf(cellModifier.isAllowOtherValues()).toString());
            }

          xmlModifiers.appendChild(xmlModifier);
          }
        }

      // Choice lists are emitted when they have no template list (created on the form) or when
      // they carry a modifier.
      for(Iterator iterator=form.getChoiceLists().iterator();iterator.hasNext();)
        {
        ChoiceListImpl choiceList=(ChoiceListImpl)iterator.next();
        ChoiceListModifier choiceListModifier=
          choiceList.getModifier();
        TemplateChoiceList templateChoiceList=
          choiceList.getTemplateChoiceList();

        // Short-circuit order matters: when the template list is null the modifier is never
        // dereferenced, and when a template list exists this condition guarantees the modifier is
        // non-null for the next line.
        if(templateChoiceList==null || choiceListModifier!=null)
          {
          // A list with no template counterpart is always marked as having modified choices, since
          // the reader has no template choices to fall back on.
          boolean choicesModified=
            templateChoiceList==null || choiceListModifier.isChoicesModified();
          Element xmlModifier=doc.createElement("choiceList");

          xmlModifier.setAttribute("name", choiceList.getName());

          xmlModifier.setAttribute(
            "choicesModified", 
            Boolean.valueOf(choicesModified).toString());

          if(choicesModified)
            {
            // The choices come from the choice list itself, not from the modifier, so they are the
            // list's current contents; an empty array yields a choiceList element with no choice
            // children.
            String[] choices=choiceList.getChoices();
            
            for(int index=0;index<choices.length;index++)
              {
              Element xmlChoice=doc.createElement("choice");
              Text text=doc.createTextNode(choices[index]);
              
              xmlChoice.appendChild(text);
              xmlModifier.appendChild(xmlChoice);
              }
            }
          
          xmlModifiers.appendChild(xmlModifier);
          }
        }

      xmlTemplateModification.appendChild(xmlModifiers);
      
      return doc;
      }
    finally
      {
      // Restoring here, rather than after the return, keeps the form's current page and cell
      // unchanged even when building the document throws.
      restoreCurrentPageAndCell();
      }
    }

  // IHtmlFormRenderer Interface region

  public static void handleCallback(
    HttpServletRequest request, 
    HttpServletResponse response)
    {
    // Static entry point that hands callback requests to CallbackHandler; no renderer instance or
    // form is needed.
    CallbackHandler.handleRequest(request, response);
    }

  public static void handleCallbackException(
    Throwable throwable, 
    HttpServletRequest request, 
    HttpServletResponse response)
    {
    // Static entry point that passes a failure from callback handling, with its request and
    // response, to CallbackHandler.
    CallbackHandler.handleException(throwable, request, response);
    }

  /**
   * Renders a special page that when submitted will render the form to restore
   * the state of the cell during the postback from ISign.
   *   
   * @param response the servlet response used to communicate with the web
   *     client.
   *     
   * @param formAction the value to use in the action attribute of 
   *     the special page's form.
   *     
   * @param cellName the name of the cell to restore state to.
   *  
   * @param row the row of the cell to restore state to.
   *  
   * @param signer the signed data to include with the special page.
   */
  public static void handleISignCreation(
    HttpServletResponse response, 
    String formAction, 
    String cellName, 
    int row, 
    SignerImpl signer)
    {
    try
      {
      // The page's body onload submits the autoPostback form immediately, so the browser posts the
      // hidden fields back to formAction without user action and the command restoreISignCreate
      // tells the receiver what to restore.
      StringBuilder builder=new StringBuilder();

      builder.append("<html>\n");
      builder.append(
        "<body onload=\"window.document.forms['autoPostback'].submit()\">\n");
      // Every string that lands in an attribute value is HTML-escaped, so quotes or angle brackets
      // in the action, cell name or signer XML cannot end the attribute early.
      builder.appendFormat(
        "<form name=\"autoPostback\" method=\"post\" action=\"{0}\">\n", 
        StringEscapeUtils.escapeHtml(formAction));
      builder.append(
        "<input type=\"hidden\" name=\"cmd\" value=\"restoreISignCreate\" />\n");
      builder.appendFormat(
        "<input type=\"hidden\" name=\"cellName\" value=\"{0}\" />\n", 
        StringEscapeUtils.escapeHtml(cellName));
      // The row is an int, so it is written with Integer.toString and needs no escaping.
      builder.appendFormat(
        "<input type=\"hidden\" name=\"row\" value=\"{0}\" />\n", 
        Integer.toString(row));
      // The signer travels as its XML form, escaped into a single hidden field; the receiving side
      // is expected to parse this XML back.
      builder.appendFormat(
        "<input type=\"hidden\" name=\"signer\" value=\"{0}\" />\n", 
        StringEscapeUtils.escapeHtml(signer.toXml()));
      builder.append("</form>\n");
      builder.append("</body>\n");
      builder.append("</html>\n");
      
      // The page is written in one call to the response writer after it has been fully built, so a
      // failure while building writes nothing.
      response.getWriter().write(builder.toString());
      }
    catch(IOException e)
      {
      // IOException from getWriter or write is wrapped as a ChainedException FormException with no
      // message, keeping the original as the cause.
      throw new FormException(FormExceptionType.ChainedException, null, e);
      }
    }
  
  /**
   * Renders a special page that when submitted will render the form to restore
   * the state of the cell during the postback from ISign.
   *   
   * @param response the servlet response used to communicate with the web
   *     client.
   *     
   * @param formAction the value to use in the action attribute of 
   *     the special page's form.
   *     
   * @param cellName the name of the cell to restore state to.
   *  
   * @param row the row of the cell to restore state to.
   */
  public static void handleISignDeletion(
    HttpServletResponse response, 
    String formAction, 
    String cellName, 
    int row, 
    boolean authorized)
    {
    try
      {
      // Same auto-submitting page as the creation variant, but the command is restoreISignDelete
      // and the payload is only the authorized flag instead of signer XML.
      StringBuilder builder=new StringBuilder();

      builder.append("<html>\n");
      builder.append(
        "<body onload=\"window.document.forms['autoPostback'].submit()\">\n");
      builder.appendFormat(
        "<form name=\"autoPostback\" method=\"post\" action=\"{0}\">\n", 
        StringEscapeUtils.escapeHtml(formAction));
      builder.append(
        "<input type=\"hidden\" name=\"cmd\" value=\"restoreISignDelete\" />\n");
      builder.appendFormat(
        "<input type=\"hidden\" name=\"cellName\" value=\"{0}\" />\n", 
        StringEscapeUtils.escapeHtml(cellName));
      builder.appendFormat(
        "<input type=\"hidden\" name=\"row\" value=\"{0}\" />\n", 
        Integer.toString(row));
      // Written as the literal text true or false through Boolean.toString.
      builder.appendFormat(
        "<input type=\"hidden\" name=\"authorized\" value=\"{0}\" />\n", 
        Boolean.toString(authorized));
      builder.append("</form>\n");
      builder.append("</body>\n");
      builder.append("</html>\n");
      
      response.getWriter().write(builder.toString());
      }
    catch(Throwable e)
      {
      // Any Throwable, not only IOException, is wrapped as a ChainedException FormException here.
      throw new FormException(FormExceptionType.ChainedException, null, e);
      }
    }

  // FormRendererImpl Class region

  protected void prepareJob()
    {
    // Prepare a hashtable for storing function source code that must
    // be rendered during form generation.

    requiredFunctions=new Hashtable();
    
    // Handle the case where the current page or current cell is not
    // accessible.
    
    adjustCurrentPageAndCell();
    }

  /**
   * Must run after prepareJob: it restores the page and cell that adjustCurrentPageAndCell saved,
   * then empties and drops the required-function table so no function source carries over into a
   * later job.
   */
  protected void finalizeJob()
    {
    // Restore the current page or current cell.
    
    restoreCurrentPageAndCell();
    
    requiredFunctions.clear();
    requiredFunctions=null;
    }

  /**
   * Writes the whole HTML document to responseBuilder. The order of the head matters: the $
   * namespace object is created before the core scripts load, those scripts load before the inline
   * script that uses their constructors, and the inline script runs before the body whose event
   * handlers call $.$frmProxy, $.$frm and $load, which it defines.
   */
  public void renderTemplate(TemplateImpl template)
    {
    responseBuilder.write("<html>\n");
    responseBuilder.write("<head>\n");
    responseBuilder.write(
      DotNetStringFormat.format("<base href=\"{0}\">\n", urlBuilder.getBaseUrl()));
    responseBuilder.write(
      DotNetStringFormat.format("<title>{0}</title>\n",
        StringEscapeUtils.escapeHtml(getWindowTitle())));
    responseBuilder.write(
      "<meta http-equiv=\"Content-Type\" content=\"text/html; " +
        "charset=UTF-8\">\n");
    responseBuilder.write(
      "<meta http-equiv=\"Pragma\" content=\"no-cache\">\n");
    responseBuilder.write(
      "<meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n");
    
    // One browser check picks between two stylesheets: forms.css for browsers reporting
    // isIE6OrGreater, and a separate stylesheet for all others.
    if(browser.isIE6OrGreater())
      {
      responseBuilder.write(
        DotNetStringFormat.format("<link rel=\"stylesheet\" href=\"{0}\" " +
          "type=\"text/css\">\n", urlBuilder.getFormsUrl("css/forms.css")));
      }
    else
      {
      responseBuilder.write(
        DotNetStringFormat.format("<link rel=\"stylesheet\" href=\"{0}\" " +
          "type=\"text/css\">\n", urlBuilder.getFormsUrl("css/forms_mozilla.css")));
      }
    
    responseBuilder.write(Integration.getApplicationStylesheetTag());
    responseBuilder.write(Integration.getCustomStylesheetTag());
    
    // Creates the global $ object that every included script and every generated statement
    // attaches to; it has to come before the first script include.
    responseBuilder.write(
      "<script language=\"JavaScript\">var $ = {}</script>\n");

    responseBuilder.write(
      DotNetStringFormat.format("<script language=\"JavaScript\" " +
        "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/FormException.js")));

    responseBuilder.write(
      DotNetStringFormat.format("<script language=\"JavaScript\" " +
      "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/FormExceptionType.js")));

    responseBuilder.write(
      DotNetStringFormat.format("<script language=\"JavaScript\" " +
        "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/Dialog.js")));

    responseBuilder.write(
      DotNetStringFormat.format("<script language=\"JavaScript\" " +
      "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/eforms-core.js")));

    responseBuilder.write(
      DotNetStringFormat.format("<script language=\"JavaScript\" " +
      "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/eforms-api.js")));

    // The page-tab script is also chosen per browser: isIE gets PageTabs.js, every other browser
    // gets PageTabsNN.js.
    if(browser.isIE())
      {
      responseBuilder.write(
        DotNetStringFormat.format("<script language=\"JavaScript\" " +
          "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/PageTabs.js")));
      }
    else
      {
      responseBuilder.write(
        DotNetStringFormat.format("<script language=\"JavaScript\" " +
          "src=\"{0}\"></script>\n", urlBuilder.getFormsUrl("script/PageTabsNN.js")));
      }
    
    responseBuilder.write("<script language=\"JavaScript\">\n");
    
    // With debugging off, uncaught client errors go to $defaultHandler; with debugging on, the
    // browser's own error handling is left in place.
    if(!SitePreferences.isJavaScriptDebuggingEnabled())
      {
      responseBuilder.write("window.onerror = $defaultHandler;\n");
      }
    
    // Order of the inline script: settings first, then $.$data, which the form object may read,
    // then the cached form object, then cells that exist only on this form, then per-request
    // changes to the objects just built, then the user, then the proxy that wraps $.$frm, and
    // finally $load and the template's initialization script.
    renderPreferenceSettings();
    
    renderDynamicSettings();
    
    renderLocalizationSettings();
    
    renderDataSet();

    // Comes after renderDataSet on purpose: $.$data is set just before the form object and cleared
    // to null at the end of renderFormNonTemplateCells, so it only exists while these statements
    // run.
    renderFormObject();

    renderFormNonTemplateCells();

    // Must follow renderFormObject and renderFormNonTemplateCells, because the emitted statements
    // look pages, cells and choice lists up through $.$frm.$findPage, $findCell and
    // $findChoiceList.
    renderFormObjectModifications();

    renderFormUserSettings();

    // The proxy is constructed with a reference to $.$frm, so it can only come after the form
    // object exists.
    renderFormProxyObject();

    renderOnloadScript();

    renderInitializationScript();
    
    responseBuilder.write("</script>\n");
    
    // Custom scripts from client integration are added after the inline script closes and still
    // inside the head, so they can use every object built above.
    responseBuilder.write(ClientIntegration.getCustomScripts(form));

    responseBuilder.write("</head>\n");
    // Body handlers forward resize, load and click events into the generated objects; $load is the
    // function written by renderOnloadScript.
    responseBuilder.write(
      "<body style=\"margin:0;overflow:hidden\" onresize=\"$.$frmProxy.$resize()\" " +
        "onLoad=\"$load()\" onclick=\"$.$frm.$handleFormClick(event)\">\n");
    // All containers start absolutely positioned at the top-left with zero height; their ids and
    // names are the ones the generated script works with, so renaming one here must be matched
    // there.
    responseBuilder.write(
      "<div id=\"divNotification\" name=\"divNotification\" " +
        "class=\"notificationNotice\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 100%; " +
        "height: 0px; border: none; margin: 0px\"></div>\n");
    responseBuilder.write(
      "<div id=\"divTopToolbar\" name=\"divTopToolbar\" class=\"toolbar\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 100%; " +
        "height: 0px; border: none; margin: 0px\"></div>\n");
    responseBuilder.write(
      "<div id=\"divPageTabs\" name=\"divPageTabs\" class=\"pageTabs\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 100%; " +
        "height: 0px; border: none; margin: 0px\"></div>\n");
    responseBuilder.write(
      "<div id=\"divView\" name=\"divView\" class=\"view\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 100%; " +
        "height: 0px; border: none; margin: 0px\">" +
        "<iframe name=\"view\" style=\"position: relative; width: 100%; " +
        "height: 100%\" frameborder=\"0\"></iframe></div>\n");
    responseBuilder.write(
      "<div id=\"divBottomToolbar\" name=\"divBottomToolbar\" class=\"toolbar\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 100%; " +
        "height: 0px; border: none; margin: 0px\"></div>\n");
    responseBuilder.write(
      "<div id=\"divDymamicForm\" name=\"divDymamicForm\" " +
        "style=\"position: absolute; top: 0px; left: 0px; width: 0px; " +
        "height: 0px; border: none; margin: 0px\"></div>\n");
    responseBuilder.write("<div>\n");
    // A hidden zero-size iframe named download is placed in the body apart from the view iframe.
    responseBuilder.write(
      "<iframe name=\"download\" style=\"width:0%;height:0%\"></iframe>\n");
    responseBuilder.write("</div>\n");
    responseBuilder.write("</body>\n");
    responseBuilder.write("</html>\n");
    }

  /**
   * Writes $.$prefs as one object literal built in a local StringBuilder and then written in a
   * single call.
   */
  private void renderPreferenceSettings()
    {
    StringBuilder builder=new StringBuilder();
    
    builder.append("$.$prefs = {");
    builder.appendFormat(
      "heartbeatPeriod: {0},", 
      JSWriter.toJavaScript(SitePreferences.getHeartbeatPeriod()));
    builder.appendFormat(
      "heartbeatRestorationPeriod: {0},", 
      JSWriter.toJavaScript(SitePreferences.getHeartbeatRestorationPeriod()));
    // The last entry has no trailing comma, so any entry added after it must move the comma.
    builder.appendFormat(
      "debuggingEnabled: {0}", 
      JSWriter.toJavaScript(SitePreferences.isJavaScriptDebuggingEnabled()));
    builder.append("};\n");
    
    responseBuilder.write(builder.toString());
    }
  
  /**
   * Publishes browser detection flags, the user language and user agent on $.$Browser, and URLs,
   * browser flags, stylesheet tags, layout sizes and icon URLs on $.$Dialog. Boolean and int
   * values go through ConversionUtils.getObject so renderValue renders them as JavaScript literals
   * rather than strings.
   */
  private void renderDynamicSettings()
    {
    // Only $.$Browser is created here; the $.$Dialog assignments below write onto an object that
    // must already exist when the inline script runs, since assigning a property of an undefined
    // value is a JavaScript error.
    responseBuilder.write("$.$Browser = {}\n");
    renderObjectProperty(
    "$.$Browser", "nn", ConversionUtils.getObject(browser.isNetscape()));
    renderObjectProperty(
    "$.$Browser", "nn7", ConversionUtils.getObject(browser.isNetscape7OrGreater()));
    renderObjectProperty(
    "$.$Browser", "ie", ConversionUtils.getObject(browser.isIE()));
    renderObjectProperty(
    "$.$Browser", "ie4", ConversionUtils.getObject(browser.isIE4()));
    renderObjectProperty(
    "$.$Browser", "ie5", ConversionUtils.getObject(browser.isIE5()));
    renderObjectProperty(
    "$.$Browser", "ie6", ConversionUtils.getObject(browser.isIE6OrGreater()));
    renderObjectProperty(
    "$.$Browser", "safari", ConversionUtils.getObject(browser.isSafari()));
    renderObjectProperty(
    "$.$Browser", "firefox", ConversionUtils.getObject(browser.isFirefox()));
    renderObjectProperty(
    "$.$Browser", "mac", ConversionUtils.getObject(browser.isMacOS()));
    renderObjectProperty(
    "$.$Browser", "win", ConversionUtils.getObject(browser.isWindows()));
    renderObjectProperty(
    "$.$Browser", "lang", UserContext.getLanguage());
    renderObjectProperty(
    "$.$Browser", "UserAgent", browser.getUserAgent());
    // Dialog fomatting attributes segment
    renderObjectProperty("$.$Dialog", "baseUrl", urlBuilder.getBaseUrl());
    // The callback URL is given to the dialog script here; the proxy receives its own callback URL
    // later through getCallbackUrl(true).
    renderObjectProperty(
      "$.$Dialog", "callbackPath", urlBuilder.getCallbackUrl());
    renderObjectProperty(
      "$.$Dialog", "sourcePath", urlBuilder.getFormsUrl("script/Dialog.js"));
    renderObjectProperty(
    "$.$Dialog", "ie6", ConversionUtils.getObject(browser.isIE6()));
    renderObjectProperty(
    "$.$Dialog", "isMac", ConversionUtils.getObject(browser.isMacOS()));
    renderObjectProperty(
    "$.$Dialog", "safari", ConversionUtils.getObject(browser.isSafari()));
    renderObjectProperty(
    "$.$Dialog", "firefox", ConversionUtils.getObject(browser.isFirefox()));
    renderObjectProperty(
    "$.$Dialog", "nn7", ConversionUtils.getObject(browser.isNetscape7OrGreater()));
    // The full stylesheet tag markup is passed as a string property, not a URL.
    renderObjectProperty("$.$Dialog", "applicationStylesheet", 
    	Integration.getApplicationStylesheetTag());
    renderObjectProperty("$.$Dialog", "customStylesheet", 
    	Integration.getCustomStylesheetTag());
    renderObjectProperty(
    "$.$Dialog", "borderWidth", ConversionUtils.getObject(Integration.getDialogBorderWidth()));
    renderObjectProperty(
    "$.$Dialog", "rowHeight", ConversionUtils.getObject(Integration.getDialogRowHeight()));
    renderObjectProperty(
    "$.$Dialog", "controlSpacing", ConversionUtils.getObject(Integration.getDialogControlSpacing()));
    renderObjectProperty(
    "$.$Dialog", "submitButtonWidth", ConversionUtils.getObject(Integration.getDialogSubmitButtonWidth()));
    renderObjectProperty(
    "$.$Dialog", "submitButtonHeight", ConversionUtils.getObject(Integration.getDialogSubmitButtonHeight()));
    renderObjectProperty(
    "$.$Dialog", "submitButtonSpacing", ConversionUtils.getObject(Integration.getDialogSubmitButtonSpacing()));
    // images to be used by Dialog window
    renderObjectProperty("$.$Dialog","stopIcon", Integration.getDialogStopIconUrl());
    renderObjectProperty("$.$Dialog","cautionIcon", Integration.getDialogCautionIconUrl());
    renderObjectProperty("$.$Dialog","noteIcon", Integration.getDialogNoteIconUrl());
    renderObjectProperty("$.$Dialog","questionIcon", Integration.getDialogQuestionIconUrl());
    }
  
  /**
   * Writes $.$Functions as an object whose keys are every name in FunctionSet, each mapped to
   * true, so client code can test a name against the set with a property lookup.
   */
  private void renderRestrictedCellNames()
    {
    ArrayList names=FunctionSet.getInstance().getFunctionNames();
    
    responseBuilder.write("$.$Functions = {}\n");

    for(String name:(ArrayList<String>)names)
      {
      // Uses the boolean overload, so each value is rendered as the literal true rather than a
      // string.
      renderObjectProperty("$.$Functions", name, true);
      }
    }
  
  /**
   * Renders the localized strings, number words, locale objects and dialog labels for the user's
   * language. The output is cached on the template per language, so only the first render for a
   * language pays for the many UserContext lookups and later renders write the cached string
   * directly.
   */
  private void renderLocalizationSettings()
    {
    // The cache key is the user's language alone; every value below is therefore assumed to depend
    // only on language and the template, since anything else would be frozen into the cache by the
    // first render.
    String localizationSettings=
      template.getCachedLocalizationSettings(UserContext.getLanguage());
    
    if(localizationSettings==null)
      {
      // The render helpers all write to the responseBuilder field, so it is swapped for a string
      // builder to capture their output; the finally block puts the real builder back even if a
      // lookup throws, and in that case nothing is cached.
      ResponseBuilder originalResponseBuilder=responseBuilder;
      
      try
        {
        responseBuilder=new StringResponseBuilder();
        
        Localization localization=UserContext.getLocalization();

        // $.$String is created as a function object and then used as a holder for properties.
        responseBuilder.write("$.$String = function(){};\n");
        
        // Number formatting data.

        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Units={0};\n", JSWriter.toJavaScript(localization.getUnits())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Ones={0};\n", JSWriter.toJavaScript(localization.getOnes())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.SpTens={0};\n", JSWriter.toJavaScript(localization.getTeens())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Tens={0};\n", JSWriter.toJavaScript(localization.getTens())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Unith={0};\n", JSWriter.toJavaScript(localization.getUnith())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Oneth={0};\n", JSWriter.toJavaScript(localization.getOneth())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.SpTenth={0};\n", JSWriter.toJavaScript(localization.getTeenths())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.Tenth={0};\n", JSWriter.toJavaScript(localization.getTenth())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.trueStrings={0};\n", 
            JSWriter.toJavaScript(localization.getTrueStrings())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "$.$String.falseStrings={0};\n", 
            JSWriter.toJavaScript(localization.getFalseStrings())));
        // Each label is fetched through UserContext.getString with a key and an English fallback,
        // so the fallback text shows wherever the resource has no entry for the key.
        renderObjectProperty("$.$String", "True", localization.getTrueString());
        renderObjectProperty("$.$String", "False", localization.getFalseString());
        renderObjectProperty("$.$String", "On", localization.getOnString());
        renderObjectProperty("$.$String", "Off", localization.getOffString());
        renderObjectProperty("$.$String", "Yes", localization.getYesString());
        renderObjectProperty("$.$String", "No", localization.getNoString());
        renderObjectProperty(
          "$.$String", "Dollar", localization.getCurrencyDollar());
        renderObjectProperty(
          "$.$String", "Dollars", localization.getCurrencyDollars());
        renderObjectProperty("$.$String", "And", localization.getCurrencyAnd());
        renderObjectProperty("$.$String", "Cents", localization.getCurrencyCents());
          renderObjectProperty("$.$String", "LockedAlert", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.LockedAlert","The cell is locked you cannot change its value."));
        renderObjectProperty("$.$String", "SignedAlert", 
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SignedAlert","That cell has been signed.  You cannot change its value without removing the signature first."));
        renderObjectProperty("$.$String", "UnknowFmt", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.UnknowFmt","Unknown cell format."));
        renderObjectProperty("$.$String", "ErrorHandling", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ErrorHandling","Some required data is missing.  Are you sure you want to Continue?"));
        renderObjectProperty("$.$String", "RecomAlert", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.RecomAlert","It is recommended that you enter a value there."));
        // Required message
        renderObjectProperty("$.$String", "ReqAlert", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ReqAlert","You must enter a value there."));
        renderObjectProperty("$.$String", "CheckFuncAlert", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.CheckFuncAlert","The entered value is not valid for this cell."));
        renderObjectProperty("$.$String", "ValCellNotFound", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ValCellNotFound","The validation cell \"{0}\" cannot be found."));
        renderObjectProperty("$.$String", "ValCellNotTemplate", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ValCellNotTemplate","The validation cell must be a template cell."));
        renderObjectProperty("$.$String", "ValCellNotField", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ValCellNotField","The validation cell must be a field."));
        renderObjectProperty("$.$String", "ValCellAlert", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ValCellAlert","The operation cannot be completed because of a validation error."));
        renderObjectProperty("$.$String", "ValCellBadData", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ValCellBadData","The validation cell format must be Text or Boolean."));
        renderObjectProperty("$.$String", "SigVfy", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SigVfy","There is no signature to verify."));
        renderObjectProperty("$.$String", "CertRevok", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.CertRevok","At leat one certificate in the chain has been revoked."));
        renderObjectProperty("$.$String", "SigNotValid", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SigNotValid","One of the certificate signature is not valid."));
        renderObjectProperty("$.$String", "RevokStatus", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.RevokStatus","Revocation status unknown."));
        renderObjectProperty("$.$String", "Error", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.Error","Error"));
        renderObjectProperty("$.$String", "SigDel", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SigDel","There is no signature to delete."));
        renderObjectProperty("$.$String", "SigDelCfm", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SigDelCfm","Do you want to delete the signature?"));
        // This value is taken from a constant on SignatureDetailImpl rather than from a resource
        // key.
        renderObjectProperty("$.$String", "UnnamedSigner", SignatureDetailImpl.UnnamedSigner);
        renderObjectProperty("$.$String", "PicSave", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicSave","There is no picture to save."));
        renderObjectProperty("$.$String", "PicDel", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicDel","There is no picture to delete."));
        renderObjectProperty("$.$String", "PicDelWT", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicDelWT","Remove Picture"));
        renderObjectProperty("$.$String", "PicDelCfm", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicDelCfm","Do you want to remove the picture?"));
        renderObjectProperty("$.$String", "PicInsWT", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicInsWT","Insert Picture"));
        renderObjectProperty("$.$String", "PicInsLbl", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicInsLbl","Select an image file (JPEG, GIF, BMP, WMF, or EMF) to upload by clicking on the Browse button and navigating to the image."));
        renderObjectProperty("$.$String", "PicInsTitle", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.PicInsTitle", "Select an image file to upload."));
        //Lookup
        renderObjectProperty("$.$String", "RecNotFound",UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.RecNotFound", "No matching record found."));
        renderObjectProperty("$.$String", "SubmitSuccess",UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.SubmitSuccess", "Record submitted successfully."));
        renderObjectProperty("$.$String", "NotOnList",UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.NotOnList", "Please select an entry from the Choice List."));
        // Tooltips for pagetab scroll buttons
        renderObjectProperty("$.$String", "ScrollLeftEnd",
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ScrollLeftEnd", "Scroll to Left End"));
        renderObjectProperty("$.$String", "ScrollLeft",
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ScrollLeft", "Scroll Left"));
        renderObjectProperty("$.$String", "ScrollCurrent",
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ScrollCurrent", "Show Current Page Tab"));
        renderObjectProperty("$.$String", "ScrollRight",
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ScrollRight", "Scroll Right"));
        renderObjectProperty("$.$String", "ScrollRightEnd",
          UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ScrollRightEnd", "Scroll to Right End"));
        
        renderObjectProperty(
          "$.$String", "userMessageTitle", UserContext.getString("JavaScript.DefaultExceptionHadler.userMessageTitle","eForm Message"));
        renderObjectProperty(
          "$.$String", "generalTypeException", UserContext.getString("JavaScript.InvalidParameter.generalTypeException","Wrong type or number of parameter(s) have been passed."));
        renderObjectProperty(
          "$.$String", "typeException", UserContext.getString("JavaScript.InvalidParameter.typeException","Wrong type of parameter number {0}. {1} value is required."));
        renderObjectProperty(
          "$.$String", "invalidArray", UserContext.getString("JavaScript.InvalidParameter.invalidArray","Valid JavaScript Array is required. Make sure that each Array element is of type {0}."));
        renderObjectProperty(
          "$.$String", "invalidString", UserContext.getString("JavaScript.InvalidParameter.invalidString","Valid JavaScript string is required. Cell name must begin with a letter, each character must be an underscore or a letter, and its length is limited to 255 characters. In addition restricted keywords cannot be used to name Cells."));
        renderObjectProperty(
          "$.$String", "valueTypeException", UserContext.getString("JavaScript.InvalidParameter.valueTypeException","Wrong parameter type. {0}, or {1} value is required."));
        renderObjectProperty(
          "$.$String", "paramCount", UserContext.getString("JavaScript.InvalidParameter.paramCount","Wrong number of parameters have been passed. {0} parameter(s) expected."));
        renderObjectProperty(
          "$.$String", "paramCountRange", UserContext.getString("JavaScript.InvalidParameter.paramCountRange","Wrong number of parameters have been passed. Number of parameters expected between {0} and {1}."));
        renderObjectProperty(
          "$.$String", "paramCountNumber", UserContext.getString("JavaScript.InvalidParameter.paramCountNumber","Wrong number of parameters have been passed. Number of parameters expected: {0} or {1}."));
        renderObjectProperty(
          "$.$String", "outOfBounds", UserContext.getString("JavaScript.InvalidParameter.outOfBounds","Passed index is out of bounds."));
        // Cast error messages come from ValueImpl, and the character format error message comes
        // from CharacterFormatter, so the client shows the same text the server uses.
        renderObjectProperty("$.$String", "invalidValueCast", ValueImpl.getValueCastErrorMessage());
        renderObjectProperty("$.$String", "invalidStringCast", ValueImpl.getStringCastErrorMessage());
        renderObjectProperty("$.$String", "invalidNumberCast", ValueImpl.getNumberCastErrorMessage());
        renderObjectProperty("$.$String", "invalidBooleanCast", ValueImpl.getBooleanCastErrorMessage());
        renderObjectProperty("$.$String", "invalidDateCast", ValueImpl.getDateCastErrorMessage());
        renderObjectProperty("$.$String", "invalidTimeCast", ValueImpl.getTimeCastErrorMessage());
        renderObjectProperty("$.$String", "invalidDateTimeCast", ValueImpl.getDateTimeCastErrorMessage());
        renderObjectProperty("$.$String", "invalidSignatureCast", ValueImpl.getSignatureCastErrorMessage());
        renderObjectProperty("$.$String", "invalidPictureCast", ValueImpl.getPictureCastErrorMessage());
        renderObjectProperty(
          "$.$String", "invalidCast", UserContext.getString("JavaScript.InvalidCast.invalidCast","Invalid cast. Cannot cast this value to {0}."));
        renderObjectProperty("$.$String", "invalidCharacterFormat", CharacterFormatter.getErrorMessage());
        
        renderObjectProperty(
          "$.$String", "cannotCreate", UserContext.getString("JavaScrpipt.InternalError.cannotCreate","Failed creating {0} object."));
        renderObjectProperty(
          "$.$String", "internalErrorCause", UserContext.getString("JavaScrpipt.InternalError.internalErrorCause","Internal error has occured. Examine exception details for additional information."));
        renderObjectProperty(
          "$.$String", "internalErrorNoCause", UserContext.getString("JavaScrpipt.InternalError.internalErrorNoCause","An unknown internal error has occured."));
        
        renderObjectProperty(
          "$.$String", "objectNotFound", UserContext.getString("JavaScript.ObjectNotValid.objectNotFound","Requested object is not found."));
        renderObjectProperty(
          "$.$String", "duplicateObject", UserContext.getString("JavaScript.ObjectNotValid.duplicateObject","Object with this name already exists."));
        renderObjectProperty(
          "$.$String", "objectNotAccessible", UserContext.getString("JavaScript.ObjectNotValid.objectNotAccessible","Requested object is not accessible."));
        
        renderObjectProperty(
          "$.$String", "xmlParseError", UserContext.getString("JavaScript.XmlError.xmlParseError","Your browser cannot parse Xml. Use one of supported browsers."));
        renderObjectProperty(
          "$.$String", "xmlNotSupported", UserContext.getString("JavaScript.XmlError.xmlNotSupported","XMLHttpRequest is not supported."));
        renderObjectProperty(
          "$.$String", "invalidAjaxResponseCode", UserContext.getString("JavaScript.HttpError.invalidAjaxResponseCode","The HTTP request returned the unexpected status code {0}."));
        renderObjectProperty(
          "$.$String", "invalidAjaxContentType", UserContext.getString("JavaScript.HttpError.invalidAjaxContentType","The HTTP request returned an invalid response."));
        
        renderObjectProperty(
          "$.$String", "notTemplateCell", UserContext.getString("JavaScript.UnsupportedMethod.notTemplateCell","The cell \"{0}\" is a Data Cell. Template Cell is required."));
        renderObjectProperty(
          "$.$String", "notColumnCell", UserContext.getString("JavaScript.UnsupportedMethod.notColumnCell","The cell \"{0}\" is a field Cell. Column Cell is required."));
        renderObjectProperty(
          "$.$String", "notFieldCell", UserContext.getString("JavaScript.UnsupportedMethod.notFieldCell","The cell \"{0}\" is a column Cell. Field Cell is required."));
        renderObjectProperty(
          "$.$String", "notSignatureCell", UserContext.getString("JavaScript.UnsupportedMethod.notSignatureCell","The cell \"{0}\" is not a signature Cell. Signature Cell is required."));
        renderObjectProperty(
          "$.$String", "notSignedCell", UserContext.getString("JavaScript.UnsupportedMethod.notSignedCell","The cell \"{0}\" is not in signed state. Signature Cell must be in signed state for signature verification."));
        renderObjectProperty(
          "$.$String", "isLabelCell", UserContext.getString("JavaScript.UnsupportedMethod.isLabelCell","The cell \"{0}\" is a Label Cell. Label Cell's property cannot be modified."));
        renderObjectProperty(
          "$.$String", "isDisplayCell", UserContext.getString("JavaScript.UnsupportedMethod.isDisplayCell","The cell \"{0}\" is a Display Only Cell. Display Only Cell's property cannot be modified."));
        renderObjectProperty(
          "$.$String", "Cell_invalidValue", UserContext.getString("JavaScriptCore.InvalidArgument.Cell_invalidValue","Single Value Array is required when entering field Cell value."));
        renderObjectProperty(
          "$.$String", "Cell_invalidRow", UserContext.getString("JavaScriptCore.InvalidArgument.Cell_invalidRow","Row count cannot be less than 1."));
        renderObjectProperty(
          "$.$String", "Cell_notTable", UserContext.getString("JavaScriptCore.InvalidArgument.Cell_notTable","Table is required when row count is greater than 1."));
        renderObjectProperty(
          "$.$String", "Cell_notField", UserContext.getString("JavaScriptCore.InvalidArgument.Cell_notField","Table Cell is not valid in this context. Field Cell is required."));
        renderObjectProperty(
          "$.$String", "Cmd_mgr_invalidReference", UserContext.getString("JavaScriptCore.InvalidArgument.Cmd_mgr_invalidReference","Cannot reference command collection with argument {0}."));
        renderObjectProperty(
          "$.$String", "Tlb_mgr_invalidReference", UserContext.getString("JavaScriptCore.InvalidArgument.Tlb_mgr_invalidReference","Cannot reference toolbar collection with argument {0}."));

        renderObjectProperty(
           "$.$String", "heartbeatLost", UserContext.getString("JavaScriptCore.heartbeatLost","Your server connection was lost. Failure to restore your connection in time may prevent you from saving your form data."));
        renderObjectProperty(
            "$.$String", "heartbeatRestored", UserContext.getString("JavaScriptCore.heartbeatRestored","Your server connection has been restored."));
        renderObjectProperty(
            "$.$String", "heartbeatInvalid", UserContext.getString("JavaScriptCore.heartbeatInvalid","The heartbeat response is invalid."));
   
        // Date formatting attributes segment
        renderObjectProperty("$.$DateFmt", "FmtError", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.DFmtError","The value you entered is not a valid date."));
        // Time formatting messages
        renderObjectProperty("$.$DateFmt", "TimeFmtError", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.TimeFmtError","The value you entered is not a valid time."));
        //Number formatting attributes segment
        renderObjectProperty("$.$NumberFmt", "NFmtError", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.NFmtError","The value you entered is not a valid number."));
        //Text formatting attributes segment
        renderObjectProperty("$.$TextFmt", "NumSet", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.NumSet","0123456789"));
        // $.$TextFmt, like $.$DateFmt, $.$NumberFmt and $.$Locale, is not created in this method;
        // these assignments need those objects to exist already.
        renderObjectProperty("$.$TextFmt", "CFmtError", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.CFmtError","The value you entered doesn't match the required format."));
        renderObjectProperty("$.$TextFmt", "CReqFmt", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.CReqFmt","The required format is as follows:"));
        // The alphabet set comes from the localization object, whereas NumSet above is a resource
        // string with a digits fallback.
        renderObjectProperty("$.$TextFmt", "AlphaSet",localization.getAlphaSet());
        // Locale Defaults: Locale Object
        renderObjectConstructor(
            "$.$Locale", "defLocale", "$.$Locale",
            new Object[] {".", ",", new Integer(2), new Integer(3), new Integer(0)});

        // User specific locale settings.
        renderObjectConstructor(
            "$.$Locale", "userLocale", "$.$Locale", new Object[] {
              ConversionUtils.getObject(localization.getDecimalSeparator()),
              ConversionUtils.getObject(localization.getGroupingSeparator()),
              ConversionUtils.getObject(2),
              ConversionUtils.getObject(localization.getGroupingSize()),
              ConversionUtils.getObject(localization.getCurrencyPattern())});
        // Property names with a dot make a nested path, here $.$Locale.userLocale.fmtDate, which
        // works only because userLocale was constructed just above; moving these lines before that
        // constructor would break them.
        renderObjectProperty("$.$Locale", "userLocale.fmtDate",localization.getDefaultDateFormat());
        renderObjectProperty("$.$Locale", "userLocale.fmtTime",localization.getDefaultTimeFormat());
        // Month, day and AM/PM values are arrays; a String array is an Object array, so
        // renderValue writes them as JavaScript arrays.
        renderObjectProperty("$.$Locale", "userLocale.kMonthNames",localization.getMonths());
        renderObjectProperty("$.$Locale", "userLocale.kMonthAbbrev",localization.getShortMonths());
        renderObjectProperty("$.$Locale", "userLocale.kDayNames",localization.getWeekdays());
        renderObjectProperty("$.$Locale", "userLocale.kDayAbbrev",localization.getShortWeekdays());
        renderObjectProperty("$.$Locale", "userLocale.kAMPM",localization.getAmPmStrings());
        // Exception dialog localization attributes rendering:
        renderObjectProperty("$.$Dialog", "userLanguage",UserContext.getLanguage());
        renderObjectProperty("$.$Dialog", "defaultTitle", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.defaultTitle","Dialog"));
        renderObjectProperty("$.$Dialog", "exceptionDialogTitle", UserContext.getString("JavaScript.DefaultExceptionHadler.exceptionDialogTitle","Error"));
        renderObjectProperty("$.$Dialog", "InsBtn", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.InsBtn","Insert"));
        renderObjectProperty("$.$Dialog", "Remove", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.Remove","Remove"));
        // common buttons
        renderObjectProperty("$.$Dialog", "OK", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.OK", "OK"));
        renderObjectProperty("$.$Dialog", "Cancel", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.Cancel", "Cancel"));
        renderObjectProperty("$.$Dialog", "hideDetails", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.hideDetails", "Hide Details"));
        renderObjectProperty("$.$Dialog", "showDetails", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.showDetails", "Show Details"));
        renderObjectProperty("$.$Dialog", "Error", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.DlgError","Error"));
        // Error messages
        renderObjectProperty("$.$Dialog", "ErrMsg", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.ErrMsg","A required value is missing. Please enter a value and try again."));
        renderObjectProperty("$.$Dialog", "HdValErr", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.HdValErr","The hidden value is missing."));
        // Lookup window related messages
        renderObjectProperty("$.$Dialog", "MultipleLookupWinTitle", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.MultipleLookupWinTitle","Lookup Results"));
        renderObjectProperty("$.$Dialog", "WarningIcon", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.WarningIcon","Warning icon"));
        renderObjectProperty("$.$Dialog", "MultipleLookupMessage", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.MultipleLookupMessage","Multiple matches were found.  Please select the correct entry."));
        renderObjectProperty("$.$Dialog", "MultipleLookupSelect", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.MultipleLookupSelect","Select a record"));
        renderObjectProperty("$.$Dialog", "DetailsBtnLabel", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.DetailsBtnLabel","Details"));
        renderObjectProperty("$.$Dialog", "DetailsBtnTP", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.DetailsBtnTP","Details of a record"));
        renderObjectProperty("$.$Dialog", "MultipleLookupError", UserContext.getString("HtmlFormRendererImpl.renderLocalizationSettings.MultipleLookupError", "You must select a record before clicking the \"Details\" or \"OK\" button."));
        
        // Cache localization settings.
        
        localizationSettings=responseBuilder.toString();
        
        // Stored under the same language key it was read with, so the next render for that
        // language skips the whole block.
        template.setCachedLocalizationSettings(
          UserContext.getLanguage(), localizationSettings);
        }
      finally
        {
        // Restores the real response builder in every case, so cached or not the final write goes
        // to the client response.
        responseBuilder=originalResponseBuilder;
        }
      }
    
    // Render cached localization settings.
    
    responseBuilder.write(localizationSettings);
    }

  /**
   * Builds the $.$Form object for the template: identity and colour properties, permissions,
   * pages, one $newCell call per template cell, choice lists, buttons, the dependency table, the
   * submit query and the JavaScript function sources that the calculations need. The whole text is
   * cached on the template, so later renders write the cached string and never run renderCell
   * again.
   */
  private void renderFormObject()
    {
    // A non-null cached form object means everything below, including the function sources
    // collected while rendering cells, is already in the string.
    String formObject=template.getCachedFormObject();
    
    if(formObject==null)
      {
      ResponseBuilder originalResponseBuilder=responseBuilder;
      
      try
        {
        // Writes are captured in a string builder so the result can be cached; the finally block
        // restores the real builder.
        responseBuilder=new StringResponseBuilder();
        
        // Form object.

        renderObjectConstructor(null, frmName, "$.$Form", null);
        // frmName is the JavaScript expression $.$frm; the constructor call above with null as
        // owner renders as a plain assignment, $.$frm=new $.$Form();.
        renderObjectProperty(frmName, "fTemplateID", template.getTemplateID());
        renderObjectProperty(frmName, "fTemplateRev", template.getRevision());
        renderObjectProperty(frmName, "fTemplateName", template.getTemplateName());
        renderObjectProperty(frmName, "fTemplateDesc", template.getDescription());
        renderObjectProperty(frmName, "fHelpUrl", template.getHelpUrl());
        renderObjectProperty(frmName, "fAuthor", template.getAuthor());
        renderObjectProperty(frmName, "fAuthorOrg", template.getOrganization());
        renderObjectProperty(frmName, "fRecColor", 
          template.getRecommendedColor().toHtml());
        renderObjectProperty(frmName, "fReqColor", 
          template.getRequiredColor().toHtml());
        renderObjectProperty(frmName, "fBGColor", 
          template.getBackgroundColor().toHtml());
        renderObjectProperty(frmName, "fPaperColor", 
          template.getPaperColor().toHtml());
        // Page size is rendered as a string through ConversionUtils.getString, so the client
        // receives text rather than a number.
        renderObjectProperty(frmName, "fPageHeight", 
          ConversionUtils.getString(template.getDefaultHeight()));
        renderObjectProperty(frmName, "fPageWidth", 
          ConversionUtils.getString(template.getDefaultWidth()));

        // The permission flags use the boolean overload and become JavaScript true or false.
        renderObjectProperty(frmName, "allowSave", template.isAllowSave());
        renderObjectProperty(frmName, "allowPrint", template.isAllowPrint());
        renderObjectProperty(frmName, "allowSend", template.isAllowSend());
        renderObjectProperty(frmName, "allowSubmit", template.isAllowSubmit());
        renderObjectProperty(frmName, "allowExport", template.isAllowExport());

        // Pages.

        renderObjectProperty(frmName, "pages", new Object[]{});
          
        // Pages are appended in getPageSet order by indexing at the current length, for example
        // $.$frm.pages[$.$frm.pages.length]=new $.$Page("Page1","Label",1,true,true,true,"desc");.
        for(Iterator iterator=getPageSet().iterator();iterator.hasNext();)
          {
          TemplatePage page=(TemplatePage)iterator.next();
          
          // The fifth constructor argument, accessible, is always true in the cached object;
          // per-form accessibility is applied afterwards by renderFormObjectModifications through
          // $findPage, which keeps this cached text valid for every form.
          renderObjectConstructor(frmName, 
            DotNetStringFormat.format("pages[{0}.pages.length]", frmName), 
            "$.$Page",
            new Object[]
              {page.getName(), page.getLabel(), new Integer(page.getNumber()),
               page.isTabVisible(), new Boolean(true), page.isPrintable(), 
               page.getDescription()});
          }

        // Work page and master page object.
        renderObjectProperty(frmName, "workPageName", template.getPage(0).getName());
        // The work page name is taken from template page 0 and the master page name from
        // getMasterPage.
        renderObjectProperty(frmName, "masterPageName", template.getMasterPage().getName());

        // Cells.

        for(Iterator iterator=template.getCells().iterator();iterator.hasNext();)
          {
          TemplateCell cell=(TemplateCell)iterator.next();
          
          // Besides writing the cell, rendering its calculations adds each called function to
          // requiredFunctions; the sources are written at the end of this method, after every
          // calculation has been rendered.
          renderCell(cell);
          }

        // Choice lists.

        for(Iterator iterator=template.getChoiceLists().iterator();iterator.hasNext();)
          {
          TemplateChoiceList choiceList=(TemplateChoiceList)iterator.next();
          
          // Calculated choice lists are rendered with a calculation function instead of a fixed
          // array.
          renderChoiceList(choiceList);
          }
        
        // Buttons
        for(Button button:(ArrayList<Button>)template.getButtons())
          {
          // Buttons may also carry hyperlink and cell calculations, which add to requiredFunctions
          // in the same way.
          renderButton(button);
          }
        // Dependencies
        ArrayList tableDeps=new ArrayList();
        // The dependency table starts with an empty array and ends with another, with one array of
        // dependent cell names per form property in between. For example, properties depending on
        // cells A and B and on nothing give [[],["A","B"],[],[]].
        tableDeps.add(new ArrayList().toArray());
        for(TemplateFormProperty prop:(ArrayList<TemplateFormProperty>)template.getFormProperties())
          {
          ArrayList propDep=prop.getDependentCells();
          ArrayList depNames=new ArrayList();
          if(propDep.size()>0)
            {
            for(int x=0; x<propDep.size(); x++)
              {
              TemplateCell cell=(TemplateCell)propDep.get(x);
              // Names are inserted at their own index, so the names array keeps the order of
              // getDependentCells.
              depNames.add(x, cell.getName());
              }
            }
      tableDeps.add(depNames.toArray());
          }
        tableDeps.add(new ArrayList().toArray());
        // Passing the list as an Object array makes renderValue write nested JavaScript arrays;
        // $makeDepTrees is then called with no arguments and must follow the tDeps assignment.
        renderObjectProperty(frmName, "tDeps", tableDeps.toArray());
        renderObjectMethodCall(frmName,"$makeDepTrees", null);
        tableDeps.clear();

        // Query objects.

        QuerySettings submitQuerySettings=
          template.getSubmitQuerySettings();

        // The submit query is only emitted when the template defines one;
        // assertBuiltInCommandsAndToolbarItems uses the same test to add the built-in submit
        // command.
        if(submitQuerySettings!=null)
          {
          // Emits $.$frm.submit = followed by the [[keys],[calculations],[mapped cells]] array
          // from renderQuery.
          responseBuilder.write(frmName+".submit = ");
          renderQuery(submitQuerySettings);
          responseBuilder.write(";\n");
          }

        // Functions.

        renderObjectProperty(frmName, "functions", new JSObjectReference("{}"));
        
        // Each collected source is written once; the table is keyed by lower-case name, so names
        // that differ only in case share one entry, and Hashtable gives no fixed order for them.
        for(JavaScriptFunction function:(Collection<JavaScriptFunction>)requiredFunctions.values())
          {
          responseBuilder.write(function.getSource());
          }
        
        formObject=responseBuilder.toString();
        
        // From here on the form object for this template, function sources included, is reused by
        // every later render.
        template.setCachedFormObject(formObject);
        }
      finally
        {
        responseBuilder=originalResponseBuilder;
        }
      }
    
    // Written for cached and fresh results alike; on a fresh build this is the only time the text
    // reaches the client.
    responseBuilder.write(formObject);
    }

  /**
   * Cells created on the form rather than in the template are added with only a name and the
   * column flag; cells with a template counterpart were already created inside the cached form
   * object.
   */
  private void renderFormNonTemplateCells()
    {
    for(Iterator iterator=form.getCells().iterator();iterator.hasNext();)
      {
      CellImpl cell=(CellImpl)iterator.next();

      // Non-template cell?

      if(cell.getTemplateCell()==null)
        {
        responseBuilder.write(frmName+".$newCell(");
        responseBuilder.write(JSWriter.toJavaScript(cell.getName())+",");
        responseBuilder.write(JSWriter.toJavaScript(cell.isColumn()));
        responseBuilder.write(");\n");
        }
      }

    // Clears the global data set once the form and its extra cells have been built, so only the
    // form objects keep it.
    responseBuilder.write("$.$data=null;\n");
    }

  /**
   * Applies this form's run-time changes on top of the cached template objects: the read-only
   * flag, page flags, cell flags and choice list contents. Only properties whose ...Modified flag
   * is set are written, so untouched properties keep their template values.
   */
  private void renderFormObjectModifications()
    {
    responseBuilder.write(
      DotNetStringFormat.format("$.$frm.readOnly = {0};\n", 
      JSWriter.toJavaScript(readOnly)));
    
    // Page modifications.

    for(Iterator iterator=form.getPages().iterator();iterator.hasNext();)
      {
      PageImpl page=(PageImpl)iterator.next();
      PageModifier pageModifier=page.getModifier();

      if(pageModifier!=null)
        {
        // Modified tab visible?

        if(pageModifier.isTabVisibleModified())
          {
          // Each page change is written as a statement that looks the page up by name, for example
          // $.$frm.$findPage("Page2").accessible = false;.
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findPage({0}).tabVisible = {1};\n",
              JSWriter.toJavaScript(pageModifier.getName()),
              JSWriter.toJavaScript(pageModifier.isTabVisible())));
          }

        // Modified accessible?

        if(pageModifier.isAccessibleModified())
          {
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findPage({0}).accessible = {1};\n",
              JSWriter.toJavaScript(pageModifier.getName()),
              JSWriter.toJavaScript(pageModifier.isAccessible())));
          }

        // Modified printable?

        if(pageModifier.isPrintableModified())
          {
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findPage({0}).printable = {1};\n",
              JSWriter.toJavaScript(pageModifier.getName()),
              JSWriter.toJavaScript(pageModifier.isPrintable())));
          }
        }
      }
    
    // Cell modifications.

    for(Iterator iterator=form.getCells().iterator();iterator.hasNext();)
      {
      CellImpl cell=(CellImpl)iterator.next();
      CellModifier cellModifier=cell.getModifier();

      if(cellModifier!=null)
        {
        // Modified enabled?

        if(cellModifier.isEnabledModified())
          {
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findCell({0}).enabled = {1};\n",
              JSWriter.toJavaScript(cellModifier.getName()),
              JSWriter.toJavaScript(cellModifier.isEnabled())));
          }

        // Modified entry type?

        if(cellModifier.isEntryTypeModified())
          {
          // The entry type is written as a bare EntryType.Name identifier rather than a string, so
          // it names a client-side enum member.
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findCell({0}).entryType = EntryType.{1};\n",
              JSWriter.toJavaScript(cellModifier.getName()),
              cellModifier.getEntryType().toString()));
          }

        // Modified choice list?

        if(cellModifier.isChoiceListModified())
          {
          // A modifier may set the list to null; the name is then null and the cell gets no choice
          // list.
          ChoiceListImpl choiceList=cellModifier.getChoiceList();
          String name=choiceList!=null?choiceList.getName():null;
          
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findCell({0}).cl = {1};\n",
              JSWriter.toJavaScript(cellModifier.getName()),
              JSWriter.toJavaScript(name)));
          }

        // Modified allow other values?

        if(cellModifier.isAllowOtherValuesModified())
          {
          responseBuilder.write(
            DotNetStringFormat.format(
              "$.$frm.$findCell({0}).clOtherValues = {1};\n",
              JSWriter.toJavaScript(cellModifier.getName()),
              JSWriter.toJavaScript(
                cellModifier.isAllowOtherValues())));
          }
        }
      }

    // Choice list modifications are saved until last.

    for(Iterator iterator=form.getChoiceLists().iterator();iterator.hasNext();)
      {
      ChoiceListImpl choiceList=(ChoiceListImpl)iterator.next();

      // Template-backed lists only have their choices replaced; lists that exist only on the form
      // were never in the cached object, so the else branch creates them in full with their
      // current choices.
      if(choiceList.getTemplateChoiceList()!=null)
        {
        ChoiceListModifier choiceListModifier=choiceList.getModifier();

        if(choiceListModifier!=null)
          {
          // Modified choices?

          if(choiceListModifier.isChoicesModified())
            {
            // An empty choices array yields choices = [];, which clears the list on the client.
            String choices[]=choiceListModifier.getChoices();
            
            responseBuilder.write(
              DotNetStringFormat.format(
                "$.$frm.$findChoiceList({0}).choices = [", 
                JSWriter.toJavaScript(choiceListModifier.getName())));

            for(int index=0;index<choices.length;index++)
              {
              if(index>0)
                {
                responseBuilder.write(",");
                }

              responseBuilder.write(JSWriter.toJavaScript(choices[index]));
              }
            
            responseBuilder.write("];\n");
            }
          }
        }
      else
        {
        // The full $newChoiceList call is written with a null calculation, so the list always
        // holds a fixed array.
        renderChoiceList(
          choiceList.getName(), choiceList.getChoices(), null);
        }
      }
    }

  /**
   * Written after the cached form object, keeping the user name out of the shared cache.
   */
  private void renderFormUserSettings()
    {
    renderObjectProperty(frmName, "username", UserContext.getUsername());
    }
  
  /**
   * Builds $.$frmProxy around $.$frm together with the URLs, template URI, current page and cell,
   * signing settings and labels, and the command, notification, toolbar, page-tab and status-bar
   * managers. Runs after adjustCurrentPageAndCell, so the current page passed here is the
   * accessible one chosen for this render.
   */
  private void renderFormProxyObject()
    {
    // When no cell is current, the proxy receives a null cell name and row 0.
    CellImpl currentCell=(CellImpl)form.getCurrentCell();
    
    // Form proxy object.
    
    renderObjectConstructor(
      null, "$.$frmProxy", "$.$FormProxy", new Object[]
        {new JSObjectReference(frmName),
         urlBuilder.getBaseUrl(),
         urlBuilder.getCallbackUrl(true),
         urlBuilder.getFormsUrl(),
         template.getUri(),
         form.getCurrentPage().getName(),
         currentCell!=null?currentCell.getName():null,
         new Integer(currentCell!=null?currentCell.getCurrentRow():0)});

    // signing is created as a plain Object so the settings and labels below can be attached to it.
    renderObjectConstructor("$.$frmProxy", "signing", "Object", null);
    renderObjectProperty("$.$frmProxy.signing", "authUrl", 
      urlBuilder.getISignAuthenticationUrl());
    renderObjectProperty("$.$frmProxy.signing", "authWidth", 
      Integration.getISignAuthenticationWidth());
    renderObjectProperty("$.$frmProxy.signing", "authHeight", 
      Integration.getISignAuthenticationHeight());
    
    renderObjectProperty("$.$frmProxy.signing", "deleteUrl", 
      urlBuilder.getISignDeletionUrl());
    renderObjectProperty("$.$frmProxy.signing", "deleteWidth", 
      Integration.getISignDeletionWidth());
    renderObjectProperty("$.$frmProxy.signing", "deleteHeight", 
      Integration.getISignDeletionHeight());

    // Signing dimensions and the login-to-delete flag come from Integration and SitePreferences on
    // each render, outside any cache.
    renderObjectProperty("$.$frmProxy.signing", "loginToDelete", 
	      SitePreferences.isLoginToDeleteISign());
    
    renderObjectProperty("$.$frmProxy.signing", "deleteTitle", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.deleteTitle",
                      "Delete Signature"));
    renderObjectProperty("$.$frmProxy.signing", "verifyTitle", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.verifyTitle",
                      "Signature Verification"));
    renderObjectProperty("$.$frmProxy.signing", "deleteButtonLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.deleteButtonLabel",
                      "Delete"));
    renderObjectProperty("$.$frmProxy.signing", "detailsButtonLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.detailsButtonLabel",
                      "Details"));

    renderObjectProperty("$.$frmProxy.signing", "signFailedMsg", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.signFailedMsg",
                      "The Signature could not be verified. Either the record has been \n modified since it was signed or the signature itself has been altered."));
    renderObjectProperty("$.$frmProxy.signing", "validMsg", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.validMsg",
                      "The signature is valid."));
    renderObjectProperty("$.$frmProxy.signing", "invalidMsg", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.invalidMsg",
                      "The signature is invalid."));
    renderObjectProperty("$.$frmProxy.signing", "badCertMsg", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.badCertMsg",
                      "The signed data is valid but there is a problem with the certificate."));

    renderObjectProperty("$.$frmProxy.signing", "signedByLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.signedByLabel",
                      "Signed by:"));
    renderObjectProperty("$.$frmProxy.signing", "signedOnLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.signedOnLabel",
                      "Signed on:"));
    renderObjectProperty("$.$frmProxy.signing", "atText", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.atText",
                      "at"));
    renderObjectProperty("$.$frmProxy.signing", "nameLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.nameLabel",
                      "Name:"));
    renderObjectProperty("$.$frmProxy.signing", "orgLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.orgLabel",
                      "Organization:"));
    renderObjectProperty("$.$frmProxy.signing", "snLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.snLabel",
                      "Serial Number:"));
    renderObjectProperty("$.$frmProxy.signing", "dateLabel", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.dateLabel",
                      "Date:"));

	renderObjectProperty("$.$frmProxy.signing", "signerAttributes", 
	  UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.signerAttributes",
	                  "Signer Attributes:"));
    renderObjectProperty("$.$frmProxy.signing", "issuerAttributes", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.issuerAttributes",
                      "Issuer Attributes:"));
      
    renderObjectProperty("$.$frmProxy.signing", "iSignDetailsTitle", 
      UserContext.getString("HtmlFormRendererImpl.renderFormProxyObject.iSignDetailsTitle",
                      "I-Sign Signature Details"));

    // Command collection.
    
    renderObjectConstructor("$.$frmProxy", "commandMgr", "$.$CommandMgr", null);
    
    // The command collection renders its own script, written directly after $.$frmProxy.commandMgr
    // is constructed.
    responseBuilder.write(commands.toJavaScript());
    
    // Notification bar.

    renderObjectConstructor("$.$frmProxy", "notificationMgr", 
      "$.$NotificationMgr", new Object[]
      {new Integer(Integration.getNotificationBarHeight()),
       Integration.getNoticeIconUrl(),
       Integration.getWarningIconUrl(),
       Integration.getErrorIconUrl(),
       notificationMessage,
       new JSObjectReference(
            notificationLevel!=null?
          "NotificationLevel."+notificationLevel.toString():"null")});
                         
    // Toolbar.

    renderObjectConstructor("$.$frmProxy", "toolbarMgr", "$.$ToolbarMgr", 
      new Object[]{new Integer(Integration.getToolbarHeight()),
      new JSObjectReference("$.$ToolbarPosition."+toolbarPosition.toString()),
      new JSObjectReference("$.$ToolbarButtonStyle."+
          toolbarButtonStyle.toString()),
        urlBuilder.getFormsUrl(true, "images/SeparatorV.gif"),
        urlBuilder.getFormsUrl(true, "images/spacer.gif"),
        urlBuilder.getFormsUrl(true, "images/custom.gif")});
      
    // The toolbar items render their own script right after toolbarMgr is constructed, in the same
    // way as the commands.
    responseBuilder.write(toolbarItems.toJavaScript());
      
    // Page tabs.

    renderObjectConstructor(
      "$.$frmProxy", "pageTabsMgr", "$.$PageTabsMgr", new Object[]
        {new Integer(Integration.getPageTabsHeight()),
         new Integer(Integration.getPageTabsTabHeight()),
         new Integer(Integration.getPageTabsBottomHeight()),
         new Boolean(pageTabsVisible)});
    
    // Status bar.

    renderObjectConstructor("$.$frmProxy", "statusBarMgr", "$.$StatusBarMgr", null);
    }

  /**
   * Writes $.$data as the form data's JavaScript text; it stays set only until
   * renderFormNonTemplateCells clears it.
   */
  private void renderDataSet()
    {
    responseBuilder.write("$.$data=");
    responseBuilder.write(((DataImpl)form.getData()).toJavaScript());
    responseBuilder.write(";\n");
    }
  
  /**
   * Defines $load, called by the body onLoad. With auto resize on and the page in its own top
   * window, it sizes and centres the window from the server-side getWidth and getHeight; in all
   * cases it then calls $.$frmProxy.$render when the proxy exists.
   */
  private void renderOnloadScript()
    {
    responseBuilder.write("function $load()\n");
    responseBuilder.write("{\n");

    // Width and height are computed on the server when the page is rendered, so later notification
    // or toolbar changes on the client do not alter them.
    if(autoResize)
      {
      responseBuilder.write("\tif(window == top)\n");
      responseBuilder.write("\t{\n");
      
      if(browser.isIE() || browser.isSafari())
        {
        // Browsers on this branch first resize to a known 500x300 and then measure the client
        // area; the difference is the window chrome. For example, getWidth 830 and a clientWidth
        // of 480 give width = 830+500-480 = 850.
        responseBuilder.write("\t\twindow.resizeTo(500,300);\n");
        responseBuilder.write("\t\tvar width;\n");
        responseBuilder.write("\t\tvar height;\n");
        responseBuilder.write(
          "\t\tif (window.document.body.clientWidth) \n");
        responseBuilder.write("\t\t{\n");
        // clientWidth is used when the browser reports a non-zero value; the else branch falls
        // back to offsetWidth and offsetHeight with the same arithmetic.
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\t\twidth={0}+500-window.document.body.clientWidth;\n", 
            Integer.toString(getWidth())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\t\theight={0}+300-window.document.body.clientHeight;\n",
            Integer.toString(getHeight())));
        responseBuilder.write("\t\t}\n");
        responseBuilder.write("\t\telse\n");
        responseBuilder.write("\t\t{\n");
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\t\twidth={0}+500-window.document.body.offsetWidth;\n",
            Integer.toString(getWidth())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\t\theight={0}+300-window.document.body.offsetHeight;\n",
            Integer.toString(getHeight())));
        responseBuilder.write("\t\t}\n");
        }
      else
        {
        // Other browsers compute the chrome as outer size minus inner size, with no trial resize.
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\tvar width={0}+window.outerWidth-window.innerWidth;\n",
            Integer.toString(getWidth())));
        responseBuilder.write(
          DotNetStringFormat.format(
            "\t\tvar height={0}+window.outerHeight-window.innerHeight;\n",
            Integer.toString(getHeight())));
        }

      responseBuilder.write("\t\tvar maxWidth=screen.availWidth;\n");
      responseBuilder.write("\t\tvar maxHeight=screen.availHeight;\n");
      // If one dimension exceeds the screen a scrollbar will appear along it, so 17 pixels are
      // added to the other. For example, on a 1024x768 screen with width 850 and height 800, width
      // becomes 867 and height is clamped to 768.
      responseBuilder.write("\t\tif(width>maxWidth)height+=17;\n");
      responseBuilder.write("\t\tif (height>maxHeight)width+=17;\n");
      responseBuilder.write("\t\twidth = Math.min(width,maxWidth);\n");
      responseBuilder.write("\t\theight = Math.min(height,maxHeight);\n");
      // Centres on the available screen; continuing the example, xpos = floor((1024-867)/2) = 78
      // and ypos = 0.
      responseBuilder.write("\t\tvar xpos = Math.floor((maxWidth-width)/2);\n");
      responseBuilder.write("\t\tvar ypos = Math.floor((maxHeight-height)/2);\n");
      
      if(browser.isIE() || browser.isSafari())
        {
        responseBuilder.write("\t\twindow.moveTo(xpos,ypos);\n");
        responseBuilder.write("\t\twindow.resizeTo(width,height);\n");
        }
      else
        {
        // On the non-IE, non-Safari branch the window is moved and sized by assigning screenX,
        // screenY, outerWidth and outerHeight instead of calling moveTo and resizeTo.
        responseBuilder.write("\t\twindow.screenX=xpos;\n");
        responseBuilder.write("\t\twindow.screenY=ypos;\n");
        responseBuilder.write("\t\twindow.outerWidth=width;\n");
        responseBuilder.write("\t\twindow.outerHeight=height;\n");
        }
      
      responseBuilder.write("\t}\n");
      }

    // The null check lets $load run without failing if the proxy was never assigned.
    responseBuilder.write("\tif ($.$frmProxy != null)\n");
    responseBuilder.write("\t\t$.$frmProxy.$render();\n");
    responseBuilder.write("}\n");
    }

  /**
   * Writes the template's client initialization script: the text of the first script whose
   * language ID is exactly HJsc and whose name matches eFormsClientScript regardless of case.
   */
  private void renderInitializationScript()
    {
    // Render cached initialization script.
    
    String initializationScript=
      template.getCachedInitializationScript();
    
    // Only a found script is cached; when the template has none, the cache stays null and the
    // scripts are searched again on every render.
    if(initializationScript==null)
      {
      for(Iterator iterator=template.getScripts().iterator();iterator.hasNext();)
        {
        Script script=(Script)iterator.next();
        
        if("HJsc".equals(script.getLanguageID()))
          {
          if("eFormsClientScript".equalsIgnoreCase(script.getName()))
            {
            // Cache initialization script.
            
            initializationScript=script.getScriptText();
            
            // Cached on the template, so later renders skip the search.
            template.setCachedInitializationScript(initializationScript);
            
            break;
            }
          }
        }
      }
    
    // Render initialization script.
    
    if(initializationScript!=null)
      {
      responseBuilder.write(initializationScript);
      }
    }

  /**
   * Emits one $.$frm.$newCell call with the cell's properties as positional arguments, including
   * dependencies, calculation functions and query arrays; the argument order must match the
   * client-side $newCell, so adding or moving an argument needs a matching change there.
   */
  public void renderCell(TemplateCell cell)
    {
    // Resets the per-cell flags that renderFunctionCallToken sets, so a Row call or ConstantValue
    // in one cell's calculation does not leak into the next.
    setFunctionFlags(false,false);
    
    responseBuilder.write(frmName+".$newCell(");
    responseBuilder.write(JSWriter.toJavaScript(cell.getName())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.isColumn())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getDisplayName())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getIndex())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getParentPage().getName())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getTabOrder())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getSubTabOrder())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getVisibleRowCount())+",");
    
    // Picture, signature and check box cells get no choice list.
    if(cell.getFormatType()==FormatType.Picture || cell.getFormatType()==FormatType.Signature || cell.getCheckBoxStyle()!=TemplateCell.CB_NONE)
      {
        // Picture, signature and check box cells always get the empty string as their choice list
        // name, whatever the template says.
        responseBuilder.write("\"\"" + ",");
      }
    else
      {
        responseBuilder.write(JSWriter.toJavaScript(cell.getChoiceListName())+",");
      }

    responseBuilder.write(JSWriter.toJavaScript(cell.isDisplayAsLabel())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.isEnabled())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getChoiceListStyleStr())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.isAllowOtherValues())+",");
    // The entry type is passed as its ordinal here, whereas renderFormObjectModifications writes
    // an EntryType.Name identifier.
    responseBuilder.write(JSWriter.toJavaScript(cell.getEntryType().toOrdinal())+",");
    responseBuilder.write(JSWriter.toJavaScript(cell.getCheckBoxStyle()!=TemplateCell.CB_NONE)+",");
    // The formatter renders its own JavaScript value for this argument.
    responseBuilder.write(cell.getFormatter().toJavaScript()+",");
    
    // dependent cells
    renderCellDependencies(cell);
    
    // Commas are written by hand between arguments, so each helper here writes exactly one value,
    // such as null or an array, and never a trailing comma.
    responseBuilder.write(",");
    
    // Whether the cell calculation is evaluated at once.
    responseBuilder.write(JSWriter.toJavaScript(
    (cell.getCalculation() != null && cell.getCalculation().getRootToken().isAtOnce())) + "," );
    
    // Only the main calculation is rendered between the flag reset and the two flag writes below,
    // so those flags describe this calculation alone.
    renderCalculation(cell.getCalculation());
    
    // Special calculation functions flag for Row() function.
    responseBuilder.write(",");
    // True when the main calculation calls the Row function anywhere in its token tree.
    responseBuilder.write(JSWriter.toJavaScript(hasRowCalculation));
    // Special calculation functions flag for constant value function.
    responseBuilder.write(",");
    responseBuilder.write(JSWriter.toJavaScript(isConstantValue));

    responseBuilder.write(",");

    // The check and tab calculations are rendered after the flags have been written, so functions
    // they call do not affect the flags for this cell.
    renderCalculation(cell.getCheckCalculation());
    
    responseBuilder.write(",");

    // Render cell tab calculation.
    renderCalculation(cell.getTabCalculation());

    responseBuilder.write(",");

    // The lookup and auto-increment queries each render as null when the cell has none.
    renderQuery(cell.getLookupQuerySettings());
    
    responseBuilder.write(",");

    renderQuery(cell.getAutoIncrementQuerySettings());
    
    responseBuilder.write(");\n");
    }

  /**
   * Writes the template indices of the cells that depend on this one as an array, for example
   * [3,7], or null when there are none rather than an empty array.
   */
  private void renderCellDependencies(TemplateCell cell)
    {
    ArrayList dependentCells=cell.getDependentCells();
    
    if(dependentCells.size()>0)
      {
      responseBuilder.write("[");

      for(int index=0;index<dependentCells.size();index++)
        {
        TemplateCell dependentCell=
          (TemplateCell)dependentCells.get(index);
                    
        if(index>0)
          {
          responseBuilder.write(",");
          }

        responseBuilder.write(JSWriter.toJavaScript(dependentCell.getIndex()));
        }
      
      responseBuilder.write("]");
      }
    else
      {
      responseBuilder.write("null");
      }
    }

  /**
   * A calculated list passes null choices with its calculation; a fixed list passes its choices
   * with a null calculation. The private overload relies on exactly one of the two being non-null.
   */
  public void renderChoiceList(TemplateChoiceList choiceList)
    {
    if(choiceList.isCalculated())
      {
      renderChoiceList(choiceList.getName(), null, choiceList.getCalculation());
      }
    else
      {
      renderChoiceList(choiceList.getName(), choiceList.getChoices(), null);
      }
    }
  
  /**
   * Emits $newChoiceList(name, choices, calculation), where one of the last two is always null.
   * For example choices {"A","B"} give $.$frm.$newChoiceList("X",["A","B"],null);.
   */
  private void renderChoiceList(
    String name, String[] choices, Calculation calculation)
    {
    responseBuilder.write(frmName+".$newChoiceList(");
    responseBuilder.write(JSWriter.toJavaScript(name)+",");

    if(calculation!=null)
      {
      // A calculated list sends null for the fixed choices and the calculation function as the
      // third argument.
      responseBuilder.write("null,");
      
      renderCalculation(calculation);
      }
    else
      {
      responseBuilder.write("[");

      // The choices array must be non-null in this branch; an empty array gives [].
      for(int index=0;index<choices.length;index++)
        {
        if(index>0)
          {
          responseBuilder.write(",");
          }

        responseBuilder.write(JSWriter.toJavaScript(choices[index]));
        }
        
      responseBuilder.write("],null");
      }

    responseBuilder.write(");\n");
    }
  
  /**
   * Emits $newButton with the name, a visibility fixed at true, the command name or null, the
   * hyperlink and cell calculations, the button text, and the tool tip or null.
   */
  public void renderButton(Button button)
    {
    responseBuilder.write(frmName+".$newButton(");
    // Only a value equal to </script> regardless of case goes through JSWriter.escapeScriptTag;
    // every other value goes through toJavaScript. The button text and tool tip below are handled
    // the same way.
    if("</script>".equalsIgnoreCase(button.getName()))
      responseBuilder.write(JSWriter.escapeScriptTag(button.getName())+",");
    else
      responseBuilder.write(JSWriter.toJavaScript(button.getName())+",");
    // Toolbar Button visibility hard coded to true
    responseBuilder.write("true,");
    // A missing command name becomes the JavaScript null; the comma is included in both branches.
    responseBuilder.write(button.getCommandName()!=null?
      JSWriter.toJavaScript(button.getCommandName())+",":"null,");
    renderCalculation(button.getHyperlinkCalculation());
    responseBuilder.write(",");
    renderCalculation(button.getCellCalculation());
    responseBuilder.write(",");
    if("</script>".equalsIgnoreCase(button.getButtonText().getTextData()))
      responseBuilder.write(JSWriter.escapeScriptTag(button.getButtonText().getTextData()));
    else
      responseBuilder.write(JSWriter.toJavaScript(button.getButtonText().getTextData()));
    
    responseBuilder.write(",");
    String tooltip = null;
    if("</script>".equalsIgnoreCase(button.getToolTip()))
      tooltip = JSWriter.escapeScriptTag(button.getToolTip());
    else
      tooltip = JSWriter.toJavaScript(button.getToolTip());
    // Only an empty tool tip is rendered as null; any other value uses the text prepared above.
    responseBuilder.write("".compareTo(button.getToolTip())!=0?tooltip:"null");
    responseBuilder.write(");\n");
    }
  
  /**
   * Renders query settings as three parallel arrays, [[names],[calculation functions],[mapped cell
   * names]], or null when there are no settings. For example, calculations named a and b on a
   * non-lookup query give [["a","b"],[function(row){...},function(row){...}],[]].
   */
  public void renderQuery(QuerySettings settings)
    {
    if(settings!=null)
      {
      responseBuilder.write("[[");

      Hashtable calculations=settings.getCalculations();
      Enumeration keys=calculations.keys();
      boolean first=true;

      while(keys.hasMoreElements())
        {
        if(!first)
          {
          responseBuilder.write(",");
          }

        first=false;

        String key=(String)keys.nextElement();

        // The names are written through JSWriter.toJavaScript, one per calculation key.
        responseBuilder.write(JSWriter.toJavaScript(key));
        }

      responseBuilder.write("],[");
      
      // The keys are enumerated a second time from the same Hashtable, which is not changed in
      // between, so the functions come out in the same order as the names and index i of both
      // arrays refers to the same calculation.
      keys=calculations.keys();
      first=true;
      
      while(keys.hasMoreElements())
        {
        if(!first)
          {
          responseBuilder.write(",");
          }

        first=false;

        String key=(String)keys.nextElement();
        Calculation calculation=(Calculation)calculations.get(key);

        // Each calculation becomes a function(row) expression through renderCalculation.
        renderCalculation(calculation);
        }
      
      responseBuilder.write("],[");
      
      // Mapped cell names are only sent for SQL lookup queries; every other query gets an empty
      // third array.
      if(settings.getQueryType()==QueryType.Lookup && settings instanceof SqlQuerySettings)
        {
        SqlQuerySettings realSettings=(SqlQuerySettings)settings;
        Iterator iterator=realSettings.getMappedCellNames().iterator();
        boolean first2=true;

        while(iterator.hasNext())
          {
          if(!first2)
            {
            responseBuilder.write(",");
            }

          first2=false;

          String mappedCellName=(String)iterator.next();

          responseBuilder.write(JSWriter.toJavaScript(mappedCellName));
          }
        }
      
      responseBuilder.write("]]");
      }
    else
      {
      responseBuilder.write("null");
      }
    }

  /**
   * Compiles a calculation into a JavaScript function of row that evaluates a value stack: the
   * token tree is written in post-order, so arguments are pushed before the function that consumes
   * them, and the single value left on the stack is returned. A null calculation becomes the
   * literal null.
   */
  public void renderCalculation(Calculation calculation)
    {
    if(calculation!=null)
      {
      responseBuilder.write("function(row){\n");
      responseBuilder.write("\tvar s = new $.$Stack();\n");
      
      // Rendering tokens also records the functions they call in requiredFunctions and may set the
      // per-cell flags.
      renderCalculationToken(calculation.getRootToken());
      
      responseBuilder.write("\treturn s.$pop();\n");
      responseBuilder.write("}");
      }
    else
      {
      responseBuilder.write("null");
      }
    }

  /**
   * Dispatches on the token type; any token that is neither a function call nor a template cell
   * reference must be a LiteralToken, since any other subtype would fail the cast.
   */
  private void renderCalculationToken(CalculationToken token)
    {
    if(token instanceof FunctionCallToken)
      {
      renderFunctionCallToken((FunctionCallToken)token);
      }
    else if(token instanceof TemplateCellToken)
      {
      renderTemplateCellToken((TemplateCellToken)token);
      }
    else
      {
      renderLiteralToken((LiteralToken)token);
      }
    }

  /**
   * Emits a function call. For example, F(A,1) with F an ordinary function becomes a push of cell
   * A, a push of 1, then
   * s.$push($.$frm.functions.apply($.$frm.functions.F,s.$params(2),false,false)), where
   * s.$params(2) takes the two pushed arguments off the stack.
   */
  private void renderFunctionCallToken(FunctionCallToken token)
    {
    Function function=token.getFunction();

    // Special case for ConstantValue function.
    if(function instanceof ConstantValueFunction)
      {
      // ConstantValue is inlined: the function's own JavaScript source is pushed as the value, its
      // arguments are not rendered, it is not added to requiredFunctions, and the cell is flagged
      // as a constant value.
      isConstantValue = true;
      JavaScriptFunction jsFunc = JavaScriptFunctionSet.getInstance().getFunction(function.getName());
      
      responseBuilder.write("\ts.$push(" + jsFunc.getSource() + ");\n" );
      }
    else
      {    
      CalculationToken argTokens[]=token.getArguments();

      // Arguments are rendered first, each pushing exactly one value, so the params count matches
      // the argument array length.
      for(int index=0;index<argTokens.length;index++)
        {
        CalculationToken argToken=argTokens[index];
        
        renderCalculationToken(argToken);
        }
      
      String params="s.$params("+argTokens.length+")";
      String tokenAtOnce = token.isAtOnce()?"true":"false";
      // Row and column functions are called directly with the current row, without apply; any such
      // function named exactly Row also sets the row-calculation flag.
      if(function instanceof RowColumnFunction)
        {
        if(function.getName().equals("Row"))
          {
          hasRowCalculation = true;
          }
        responseBuilder.write(
          DotNetStringFormat.format(
            "\ts.$push({0}.functions.{1}({2},row,{3}));\n",
            frmName, function.getName(), params, tokenAtOnce));
        }
      else
        {
        // Ordinary functions go through the shared apply helper, which takes the at-once and
        // make-list flags, so apply's source is also required.
        responseBuilder.write(
          DotNetStringFormat.format(
            "\ts.$push({0}.functions.apply({0}.functions.{1},{2},{3},{4}));\n",
            frmName, function.getName(), params, tokenAtOnce, 
            token.isMakeList()?"true":"false"));
  
        addFunctionSource("apply");
        }
 
      // Every non-constant function called needs its source sent once, together with the functions
      // it depends on.
      addFunctionSource(function.getName());
    }
  }

  /**
   * Pushes either the cell's name or the cell's value. A reference token pushes the name wrapped
   * in $.$VString; any other token calls the cell helper with the cell's template index, the
   * current row and the token's at-once, SQL-quote-escaping and loop flags.
   */
  private void renderTemplateCellToken(TemplateCellToken token)
    {
    TemplateCell cell=token.getTemplateCell();
    
    if(token.isReference())
      {
      responseBuilder.write(
        "\ts.$push($.$VString("+JSWriter.toJavaScript(cell.getName())+"));\n");
      }
    else
      {
      responseBuilder.write("\ts.$push(");
      responseBuilder.write(frmName+".functions.cell(");
      responseBuilder.write(Integer.toString(cell.getIndex())+",");
      responseBuilder.write("row,");
      responseBuilder.write(JSWriter.toJavaScript(token.isAtOnce())+",");
      responseBuilder.write(JSWriter.toJavaScript(token.isEscapeSqlQuotes())+",");
      responseBuilder.write(JSWriter.toJavaScript(token.isLoop()));
      responseBuilder.write("));\n");
    
      // The cell helper is required only when a value read is emitted, not for name references.
      addFunctionSource("cell");
      }
    }
  
  /**
   * Pushes the literal through JSWriter.toJavaScript, using the string form returned by
   * getLiteral.
   */
  private void renderLiteralToken(LiteralToken token)
    {
    responseBuilder.write(
      "\ts.$push("+JSWriter.toJavaScript(token.getLiteral())+");\n");
    }

  /**
   * Emits an assignment of a new object. With a null owner the variable name stands alone, for
   * example $.$frm=new $.$Form();; otherwise it becomes owner.variable=new Class(args);. A null
   * argument array gives an empty argument list.
   */
  private void renderObjectConstructor(
    String objectName, String variableName, String className, Object[] arguments)
    {
    if(objectName==null)
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}=new {1}(", variableName, className));
      }
    else
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}.{1}=new {2}(", 
          objectName, variableName, className));
      }
    
    renderArguments(arguments);
    responseBuilder.write(");\n");
    }

  /**
   * Emits a call statement, method(args); or owner.method(args);, ending with a semicolon and
   * newline.
   */
  private void renderObjectMethodCall(
    String objectName, String methodName, Object[] arguments)
    {
    if(objectName==null)
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}(", methodName));
      }
    else
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}.{1}(", 
          objectName, methodName));
      }
    
    renderArguments(arguments);
    responseBuilder.write(");\n");
    }

  /**
   * Emits an assignment of a call's result, either var name= or owner.name=, followed by the call
   * statement from the three-argument overload, which supplies the closing parenthesis and
   * semicolon.
   */
  private void renderObjectMethodCall(
    String objectName, String variableName, String callObject, String methodName,
    Object[] arguments)
    {       
    if(objectName==null)
      {
      responseBuilder.write(
        DotNetStringFormat.format("var {0}=", variableName));
      }
    else
      {
      responseBuilder.write(
       DotNetStringFormat.format("{0}.{1}=", objectName, variableName));
      }
    
    // Render object Method call
    renderObjectMethodCall(callObject, methodName, arguments);
    }

  /**
   * The primitive overloads box their values, so renderValue writes a JavaScript number or boolean
   * rather than a quoted string.
   */
  private void renderObjectProperty(String objectName, String propertyName, int value)
    {
    renderObjectProperty(objectName, propertyName, new Integer(value));
    }

  private void renderObjectProperty(String objectName, String propertyName, boolean value)
    {
    renderObjectProperty(objectName, propertyName, new Boolean(value));
    }

  /**
   * Emits owner.property=value;. The property name may itself contain dots, giving a nested path
   * whose intermediate objects must already exist on the client; a null owner makes the property
   * name the whole left-hand side.
   */
  private void renderObjectProperty(
    String objectName, String propertyName, Object value)
    {
    if(objectName==null)
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}=", propertyName));
      }
    else
      {
      responseBuilder.write(
        DotNetStringFormat.format("{0}.{1}=", objectName, propertyName));
      }

    renderValue(value);
    responseBuilder.write(";\n");
    }

  /**
   * Writes values separated by commas with no brackets; a null array writes nothing, which makes
   * an empty argument list.
   */
  private void renderArguments(Object[] arguments)
    {
    if(arguments!=null)
      {
      for(int index=0;index<arguments.length;index++)
        {
        if(index>0)
          {
          responseBuilder.write(",");
          }

        renderValue(arguments[index]);
        }
      }
    }

  /**
   * Maps Java values to JavaScript text; the order of the tests decides the form. Null goes
   * through the no-argument JSWriter.toJavaScript, Integer and Boolean become literals,
   * JSObjectReference is written raw, and any Object array, String arrays included, becomes a
   * bracketed list rendered recursively. Anything else, including other number types, is rendered
   * from its toString through JSWriter.toJavaScript.
   */
  private void renderValue(Object value)
    {
    if(value==null)
      {
      responseBuilder.write(JSWriter.toJavaScript());
      }
    else if(value instanceof Integer)
      {
      responseBuilder.write(JSWriter.toJavaScript(((Integer)value).intValue()));
      }
    else if(value instanceof Boolean)
      {
      responseBuilder.write(
        JSWriter.toJavaScript(((Boolean)value).booleanValue()));
      }
    else if(value instanceof JSObjectReference)
      {
      // Raw text with no quoting or escaping, used for expressions such as {} or
      // NotificationLevel.Notice.
      responseBuilder.write(value.toString());
      }
    else if(value instanceof Object[])
      {
      // Nested arrays recurse, so new Object[]{new Object[]{}} renders as [[]].
      responseBuilder.write("[");
      
      renderArguments((Object[])value);
      
      responseBuilder.write("]");
      }
    else
      {
      responseBuilder.write(JSWriter.toJavaScript(value.toString()));
      }
    }

  /**
   * Saves the current page, cell and row, then makes sure the form starts on an accessible page.
   * If the current page is inaccessible, it moves to the first enabled cell in tab order whose
   * page is accessible; failing that, to the first accessible page in page-set order; failing
   * both, it throws a ConfigurationError. restoreCurrentPageAndCell undoes the move.
   */
  private void adjustCurrentPageAndCell()
    {
    // Keep reference to the current page and cell.
    
    currentPage=(PageImpl)form.getCurrentPage();
    currentCell=(CellImpl)form.getCurrentCell();
    // The row is saved separately because setCurrentCell in the search below could change it; with
    // no current cell it is 0.
    currentRow=(currentCell!=null?currentCell.getCurrentRow():0);
    
    // Simple case where the current page is accessible.

    if(form.getCurrentPage().isAccessible())
      {
      // The saved fields are still set on this early return, so the later restore re-applies the
      // same position.
      return;
      }

    // Find the first cell in tab order whose page is accessible.
    
    Iterator iterator=form.tabOrderIterator();
    
    while(iterator.hasNext())
      {
      CellImpl cell=(CellImpl)iterator.next();
      
      if(cell.isEnabled())
        {
        // The accessibility test uses the page that owns the cell's template cell, looked up on
        // the form by page name.
        String pageName=cell.getTemplateCell().getParentPage().getName();
        PageImpl page=(PageImpl)form.getPages().get(pageName);

        if(page.isAccessible())
          {
          // Setting the current cell is relied on to move the current page as well, since the
          // search returns here without setting a page.
          form.setCurrentCell(cell);
          
          return;
          }
        }
      }
    
    // No cell is enabled so find the first accessible page.
    
    for(Iterator iterator2=getPageSet().iterator();iterator2.hasNext();)
      {
      TemplatePage templatePage=(TemplatePage)iterator2.next();
      String pageName=templatePage.getName();
      PageImpl page=(PageImpl)form.getPages().get(pageName);

      if(page.isAccessible())
        {
        // Reached only when no enabled cell sits on an accessible page; the current cell is left
        // as it was.
        form.setCurrentPage(page);
        
        return;
        }
      }
    
    // No cells or pages are accessible. Unlikely but not impossible.
    
    throw new FormException(FormExceptionType.ConfigurationError,
      UserContext.getString(
        "HtmlFormRendererImpl.getStartPage.noAccessiblePage", 
        "The form cannot be displayed because it has no accessible " +
          "pages."));
    }
  
  /**
   * Puts back the position saved by adjustCurrentPageAndCell: the saved cell and row when there
   * was a current cell, otherwise the saved page. The fields are then cleared, so a second call
   * without a new adjust changes nothing.
   */
  private void restoreCurrentPageAndCell()
    {
    if(currentCell!=null)
      {
      form.setCurrentCell(currentCell, currentRow);
      }
    else if(currentPage!=null)
      {
      form.setCurrentPage(currentPage);
      }
    
    currentPage=null;
    currentCell=null;
    currentRow=0;
    }

  /**
   * Adds a function's JavaScript source, and recursively its dependencies, to requiredFunctions
   * for renderFormObject to write. The entry is stored before the dependencies are visited, so a
   * cycle among dependencies ends instead of recursing forever, and each name is fetched at most
   * once per job.
   */
  private void addFunctionSource(String functionName)
    {
    // Keys are lower-cased so calls written as Sum and sum share one source; the lookup itself
    // uses the name as given.
    String lowerFunctionName=functionName.toLowerCase();
    
    if(!requiredFunctions.containsKey(lowerFunctionName))
      {
      JavaScriptFunction function=
        JavaScriptFunctionSet.getInstance().getFunction(functionName);
      
      // The function must exist in JavaScriptFunctionSet; a null result would fail on
      // getDependencies just below.
      requiredFunctions.put(lowerFunctionName, function);
      
      String[] dependencies=function.getDependencies();
      
      if(dependencies!=null)
        {
        for(int index=0;index<dependencies.length;index++)
          {
          addFunctionSource(dependencies[index]);
          }
        }
      }
    }
  
  /**
   * The top toolbar counts as visible for Top and Both, and the bottom toolbar for Bottom and
   * Both; getHeight adds one toolbar height for each.
   */
  private boolean isTopToolbarVisible()
    {
    return
      toolbarPosition==ToolbarPosition.Top || 
      toolbarPosition==ToolbarPosition.Both;
    }
  
  private boolean isBottomToolbarVisible()
    {
    return
      toolbarPosition==ToolbarPosition.Bottom || 
      toolbarPosition==ToolbarPosition.Both;
    }

  /**
   * Counts pages that are both accessible and tab-visible on this form, walking the template page
   * set and looking each page up on the form by name. For example, three pages with one
   * inaccessible give 2.
   */
  private int getPageTabCount()
    {
    int pageTabCount=0;
    
    for(Iterator iterator=getPageSet().iterator();iterator.hasNext();)
      {
      TemplatePage page=(TemplatePage)iterator.next();
      PageImpl realPage=
        (PageImpl)form.getPages().get(page.getName());
      
      if(realPage.isAccessible() && realPage.isTabVisible())
        {
        pageTabCount++;
        }
      }
     
     return pageTabCount;
    }
  
  /**
   * Builds the built-in commands and toolbar items once per form: a PDF command and button when
   * the PDF classes load, a submit command and button when the template has a submit query, a help
   * command and button when it has a help URL, and then anything ClientIntegration appends.
   */
  private void assertBuiltInCommandsAndToolbarItems()
    {
    assertForm();
    
    // Both collections are rebuilt together whenever either is null, which is the state after
    // construction or setForm.
    if(builtInToolbarItems==null || builtInCommands==null)
      {
      // Prepare built-in commands and toolbar items.

      builtInCommands=new CommandCollectionImpl();
      builtInToolbarItems=new ToolbarItemCollectionImpl();
      
      // Check for pdf support on the classpath.

      boolean pdfEnabled=true;

      // PDF support needs all seven classes; the first one missing ends the probe and disables the
      // built-in PDF command and button.
      try
        {
        Class.forName("com.lowagie.text.Font");
        Class.forName("com.lowagie.text.FontFactory");
        Class.forName("com.lowagie.text.Phrase");
        Class.forName("com.lowagie.text.pdf.ColumnText");
        Class.forName("com.lowagie.text.pdf.PdfContentByte");
        Class.forName("com.lowagie.text.pdf.PdfDocument");
        Class.forName("com.lowagie.text.pdf.PdfWriter");
        }
      catch(ClassNotFoundException e)
        {
        pdfEnabled=false;
        }

      // Should we include the built-in pdf button?
      
      if(pdfEnabled)
        {
        ScriptCommandImpl command=new ScriptCommandImpl("pdf", true);
        
        // The PDF command is flagged as a print action and runs $.$frm.$renderPdf on the client.
        command.setPrintAction(true);
        command.setCode("$.$frm.$renderPdf()");
        
        builtInCommands.add(command);
        
        ToolbarButtonImpl button=new ToolbarButtonImpl("pdf", true);
        
        button.setLabel(UserContext.getString(
          "HtmlFormRendererImpl.pdfButtonLabel", "&PDF"));
        button.setToolTip(UserContext.getString(
          "HtmlFormRendererImpl.pdfButtonToolTip", 
          "Request a high quality printable PDF version of this form"));
        button.setEnabledIconUrl(Integration.getEnabledPdfIconUrl());
        button.setDisabledIconUrl(Integration.getDisabledPdfIconUrl());
        button.setCommandName(command.getName());
        
        builtInToolbarItems.add(button);
        }

      // Should we include the built-in submit button?
      
      if(template.getSubmitQuerySettings()!=null)
        {
        // The submit button exists only when the template defines a submit query, the same test
        // renderFormObject uses to emit $.$frm.submit.
        ScriptCommandImpl command=new ScriptCommandImpl("submit");
        
        command.setSubmitAction(true);
        command.setCode("$.$frm.$doSubmitFromUI()");
        
        builtInCommands.add(command);
        
        ToolbarButtonImpl button=new ToolbarButtonImpl("submit", true);
        
        button.setLabel(UserContext.getString(
          "HtmlFormRendererImpl.submitButtonLabel", "S&ubmit"));
        button.setToolTip(UserContext.getString(
          "HtmlFormRendererImpl.submitButtonToolTip", "Submit the form"));
        button.setEnabledIconUrl(Integration.getEnabledSubmitIconUrl());
        button.setDisabledIconUrl(Integration.getDisabledSubmitIconUrl());
        button.setCommandName(command.getName());
        
        builtInToolbarItems.add(button);
        }

      // Should we include the built-in help button?

      if(template.getHelpUrl()!=null)
        {
        HttpCommandImpl command=new HttpCommandImpl("help");
        
        command.setUrl(template.getHelpUrl());
        // The help command opens the template's help URL with a TargetImpl built from null.
        command.setTarget(new TargetImpl(null));
        
        builtInCommands.add(command);
        
        ToolbarButtonImpl button=new ToolbarButtonImpl("help", true);
        
        button.setLabel(UserContext.getString(
          "HtmlFormRendererImpl.helpButtonLabel", "&Help"));
        button.setToolTip(UserContext.getString(
          "HtmlFormRendererImpl.helpButtonToolTip", "Template help url"));
        button.setEnabledIconUrl(Integration.getEnabledHelpIconUrl());
        button.setDisabledIconUrl(Integration.getDisabledHelpIconUrl());
        button.setCommandName(command.getName());
        
        builtInToolbarItems.add(button);
        }
      
      // Allow client integration customizations.
      
      ClientIntegration.appendBuiltInCommandsAndToolbarItems(
        form, builtInCommands, builtInToolbarItems);
      }
    }
  
  /**
   * Sets both per-cell calculation flags at once; renderCell calls it with false, false before
   * rendering each cell.
   */
  private void setFunctionFlags(boolean rowCalc, boolean constantFuncValue)
    {
    hasRowCalculation = rowCalc;
    isConstantValue = constantFuncValue;
    }
  
  /**
   * Wraps JavaScript expression text that renderValue must write as is rather than as a string
   * literal.
   */
  private class JSObjectReference
    {
    private String reference;
    
    public JSObjectReference(String reference)
      {
      this.reference=reference;
      }
    
    public String toString()
      {
      return reference;
      }
    }
  
  /**
   * Response builder used to capture rendered text for caching; toString returns everything
   * written so far.
   */
  private class StringResponseBuilder extends ResponseBuilder
    {
    public StringResponseBuilder()
      {
      }
    
    public String toString()
      {
      // The buffer is created on first use, so a builder that was never written to returns an
      // empty string.
      if(stringBuilder==null)
        {
        stringBuilder=new StringBuffer();
        }
      
      return stringBuilder.toString();
      }
    }
  
  /**
   * Display settings set by callers before rendering; readOnly is written to $.$frm.readOnly and
   * to the offline XML.
   */
  private boolean readOnly=false;
  private boolean autoResize=Integration.isAutoResize();
  private String windowTitle=
    UserContext.getString(
      "HtmlFormRendererImpl.defaultWindowTitle", "Untitled");
  /**
   * A null message means no notification bar; notificationLevel stays null until setNotification
   * is called.
   */
  private String notificationMessage=null;
  private NotificationLevel notificationLevel=null;
  private CommandCollectionImpl commands=new CommandCollectionImpl();
  /**
   * Null until assertBuiltInCommandsAndToolbarItems builds it, and reset to null by setForm.
   */
  private CommandCollectionImpl builtInCommands=null;
  private ToolbarItemCollectionImpl toolbarItems=
    new ToolbarItemCollectionImpl();
  private ToolbarItemCollectionImpl builtInToolbarItems=null;
  private ToolbarPosition toolbarPosition=Integration.getToolbarPosition();
  private ToolbarButtonStyle toolbarButtonStyle=
    Integration.getToolbarButtonStyle();
  private boolean pageTabsVisible=true;
  /**
   * Snapshot taken by adjustCurrentPageAndCell and cleared by restoreCurrentPageAndCell; it only
   * holds values between those two calls.
   */
  private PageImpl currentPage=null;
  private CellImpl currentCell=null;
  private int currentRow=0;

  /**
   * Exists only between prepareJob and finalizeJob, keyed by lower-case function name.
   */
  private Hashtable requiredFunctions=null;
  
  /**
   * Per-cell flags set while the main calculation is rendered and written into that cell's
   * $newCell call.
   */
  private boolean hasRowCalculation=false; 
  private boolean isConstantValue=false;
  /**
   * JavaScript expression for the form object, used as the owner in every generated form
   * statement.
   */
  private String frmName="$.$frm";
  private int frmIndex=0;

  private static int nextWindowID=0;
  }
