/*
 * Wraps a platform-specific HTML form renderer, obtained from the current platform's factory, and
 * exposes its settings through the public API. Each instance method casts the renderer held by the
 * FormRenderer superclass to IHtmlFormRendererImpl and delegates to it. The factory therefore has
 * to return an object of that type, or every call fails with a ClassCastException. Collection
 * getters wrap the raw results in new CommandCollection or ToolbarItemCollection objects. The
 * static methods pass servlet callbacks and signature create/delete requests straight to the
 * factory or to HtmlFormRendererImpl.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.IHtmlFormRendererImpl;
import com.fentanix.eforms.core.renderers.HtmlFormRendererImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class HtmlFormRenderer extends FormRenderer
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public HtmlFormRenderer()
  {
    // The renderer is created with a null form; a form is attached later.
    super(PlatformImpl.getCurrent().getFactory().createHtmlFormRenderer(null));
  }


  public HtmlFormRenderer(Form form)
  {
    // form.getForm() runs before the superclass exists, so a null form throws NullPointerException
    // here. The underlying form goes to the factory, and setForm is then called with the API
    // wrapper.
    super(PlatformImpl.getCurrent().getFactory().createHtmlFormRenderer(form.getForm()));
    setForm(form);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  public boolean isReadOnly()
  {
    // The same cast to IHtmlFormRendererImpl appears in every accessor below.
    return ((IHtmlFormRendererImpl)formRenderer).isReadOnly();
  }


  public void setReadOnly(boolean readOnly)
  {
    ((IHtmlFormRendererImpl)formRenderer).setReadOnly(readOnly);
  }


  public boolean isAutoResize()
  {
    return ((IHtmlFormRendererImpl)formRenderer).isAutoResize();
  }


  public void setAutoResize(boolean autoResize)
  {
    ((IHtmlFormRendererImpl)formRenderer).setAutoResize(autoResize);
  }


  public int getWidth()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getWidth();
  }


  public int getHeight()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getHeight();
  }


  public String getWindowTitle()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getWindowTitle();
  }


  public void setWindowTitle(String windowTitle)
  {
    ((IHtmlFormRendererImpl)formRenderer).setWindowTitle(windowTitle);
  }


  public String getNotificationMessage()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getNotificationMessage();
  }


  public NotificationLevel getNotificationLevel()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getNotificationLevel();
  }


  public void setNotification(String message)
  {
    ((IHtmlFormRendererImpl)formRenderer).setNotification(message);
  }


  public void setNotification(String message, NotificationLevel level)
  {
    ((IHtmlFormRendererImpl)formRenderer).setNotification(message, level);
  }


  public CommandCollection getCommands()
  {
    // A new CommandCollection wrapper is built on each call, so two calls return distinct objects;
    // compare their contents, not references.
    return new CommandCollection(((IHtmlFormRendererImpl)formRenderer).getCommands());
  }


  public CommandCollection getBuiltInCommands()
  {
    // Built-in commands come from a separate implementation method and are wrapped apart from
    // getCommands.
    return new CommandCollection(((IHtmlFormRendererImpl)formRenderer).getBuiltInCommands());
  }


  public ToolbarItemCollection getToolbarItems()
  {
    // As with commands, each call builds a fresh ToolbarItemCollection wrapper.
    return new ToolbarItemCollection(((IHtmlFormRendererImpl)formRenderer).getToolbarItems());
  }


  public ToolbarItemCollection getBuiltInToolbarItems()
  {
    return new ToolbarItemCollection(((IHtmlFormRendererImpl)formRenderer).getBuiltInToolbarItems());
  }


  public ToolbarPosition getToolbarPosition()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getToolbarPosition();
  }


  public void setToolbarPosition(ToolbarPosition toolbarPosition)
  {
    ((IHtmlFormRendererImpl)formRenderer).setToolbarPosition(toolbarPosition);
  }


  public ToolbarButtonStyle getToolbarButtonStyle()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getToolbarButtonStyle();
  }


  public void setToolbarButtonStyle(ToolbarButtonStyle toolbarButtonStyle)
  {
    ((IHtmlFormRendererImpl)formRenderer).setToolbarButtonStyle(toolbarButtonStyle);
  }


  public boolean isPageTabsVisible()
  {
    return ((IHtmlFormRendererImpl)formRenderer).isPageTabsVisible();
  }


  public void setPageTabsVisible(boolean pageTabsVisible)
  {
    ((IHtmlFormRendererImpl)formRenderer).setPageTabsVisible(pageTabsVisible);
  }


  public String getOfflineXml()
  {
    // The offline form is available both as an XML string here and as a W3C DOM Document from
    // getOfflineDom.
    return ((IHtmlFormRendererImpl)formRenderer).getOfflineXml();
  }


  public Document getOfflineDom()
  {
    return ((IHtmlFormRendererImpl)formRenderer).getOfflineDom();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Static Methods
  ////////////////////////////////////////////////////////////////////////////

  public static void handleCallback(HttpServletRequest request, HttpServletResponse response)
  {
    // The platform is resolved at call time, so callbacks follow any change made through
    // setCurrent.
    PlatformImpl.getCurrent().getFactory().handleCallback(request, response);
  }


  public static void handleCallbackException(Throwable thrown, HttpServletRequest request, HttpServletResponse response)
  {
    // A throwable raised while handling a callback goes, with the same request and response, to
    // the current platform's factory.
    PlatformImpl.getCurrent().getFactory().handleCallbackException(thrown, request, response);
  }


  public static void handleISignCreate(HttpServletResponse response, String signatureHandlerUrl, String pageName, int left, Signer signer)
  {
    // signer.getSigner() unwraps the API Signer, so a null signer throws NullPointerException
    // before anything reaches the response.
    HtmlFormRendererImpl.handleISignCreation(response, signatureHandlerUrl, pageName, left, signer.getSigner());
  }


  public static void handleISignDelete(HttpServletResponse response, String signatureDeleteHandlerUrl, String signatureId, int signatureType, boolean saveOnDelete)
  {
    // Deletion needs no Signer; all arguments pass through unchanged.
    HtmlFormRendererImpl.handleISignDeletion(response, signatureDeleteHandlerUrl, signatureId, signatureType, saveOnDelete);
  }
}
