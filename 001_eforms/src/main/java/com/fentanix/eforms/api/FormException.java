/*
 * Carries a typed, unchecked failure for the forms API and writes any Throwable back to the
 * browser. All constructors lead to the four-argument one, which keeps the type, an optional
 * message and optional context text next to the cause. getMessage works out the text shown to
 * users on first call and caches it. The two static writers send an exception to the client in one
 * of two forms: a complete HTML page that opens an error dialog on load, or a script body that
 * throws it.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.http.Browser;
import com.fentanix.eforms.core.http.UrlBuilder;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends RuntimeException, so API methods can throw it without declaring it.
 */
public class FormException extends RuntimeException
{
    // constructors/destructor -------------------------------

    public FormException(FormExceptionType type, String message)
    {
        // Leaves both the cause and the context data null.
        this(type, message, null, null);
    }
    
    public FormException(FormExceptionType type, String message, Throwable inner)
    {
        this(type, message, inner, null);
    }
    
    public FormException(FormExceptionType type, String message, Throwable inner, String contextData)
    {
        // Only the cause goes to the superclass; the message is kept in its own field and returned
        // through the overridden getMessage, so the superclass's default message built from the
        // cause is never returned.
        super(inner);
        
        this.type = type;
        this.message = message;
        this.contextData = contextData;
    }
    
    // properties --------------------------------------------
    
    public FormExceptionType getType()
    {
        return type;
    }
    
    /**
     * Falls back step by step through four sources: the given message, then the cause's message,
     * then a localized text naming the type, then a localized generic text.
     */
    public String getMessage()
    {
        // Worked out once and cached in actualMessage, so later calls return the first result even
        // if the localized strings change.
        if (actualMessage == null)
        {
            actualMessage = this.message;
            if ((actualMessage == null) || (actualMessage.length() == 0))
            {
                // An empty or null message uses the cause's message instead: type IOError, message
                // "" and a cause whose message is "disk full" gives "disk full".
                Throwable inner = this.getCause();
                if (inner != null)
                    actualMessage = inner.getMessage();
            }
            // Used when neither this exception nor its cause has text; the type is passed as the
            // format argument for {0}.
            if ((actualMessage == null) || (actualMessage.length() == 0))
                actualMessage = UserContext.getString("FormException.getMessage.typedException", "The operation failed because of an exception of type \"{0}\".", this.type);
            // Reached only if the localized lookup itself gave null or an empty string.
            if ((actualMessage == null) || (actualMessage.length() == 0))
                actualMessage = UserContext.getString("FormException.getMessage.unknownException", "The operation failed because of an unknown exception.");
        }
        return actualMessage;
    }
    
    /**
     * Null when the two- or three-argument constructor was used.
     */
    public String getContextData()
    {
        return contextData;
    }

    // public methods ----------------------------------------
    
    public static void toHtml(Throwable t, HttpServletRequest request, HttpServletResponse response)
    {
        // Only IOException is caught and silently dropped. The page is built in full before
        // getWriter is called, so if getting the writer fails, nothing is written.
        try
        {
            // UrlBuilder derives the base, forms and callback URLs from the request; Browser
            // classifies the client from the same request.
            UrlBuilder ub = new UrlBuilder(request);
            Browser browser = new Browser(request);
            
            // This is the library's own StringBuilder, not java.lang's; its appendFormat fills the
            // {0} placeholder.
            StringBuilder sb = new StringBuilder();

            // html
            sb.append("<html>\n");
            sb.append("<head>\n");
            // The base element makes every relative URL on the page resolve against the
            // application's base URL.
            sb.appendFormat("<base href=\"{0}\">\n", ub.getBaseUrl());
            sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
            // IE6 and later get eforms.css; every other browser gets eforms_mozilla.css.
            if (browser.isIE6OrGreater())
                sb.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", ub.getFormsUrl("css/eforms.css"));
            else
                sb.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", ub.getFormsUrl("css/eforms_mozilla.css"));

            // Written after the built-in stylesheet, so under normal CSS cascade order their rules
            // win over equally specific built-in rules.
            sb.append(Integration.getApplicationStylesheetTag());
            sb.append(Integration.getCustomStylesheetTag());

            sb.append("<script language=\"JavaScript\">\n");
            sb.append("<!--\n");
            // Declares the global $ as an empty object before the external scripts load, so the
            // name exists when they and HandleResponse run.
            sb.append("var $ = {};\n");
            sb.append("//-->\n");
            sb.append("</script>\n");

            sb.appendFormat("<script language=\"JavaScript\" src=\"{0}\"></script>\n", ub.getFormsUrl("script/Dialog.js"));
            sb.appendFormat("<script language=\"JavaScript\" src=\"{0}\"></script>\n", ub.getFormsUrl("script/FormException.js"));
            sb.appendFormat("<script language=\"JavaScript\" src=\"{0}\"></script>\n", ub.getFormsUrl("script/FormExceptionType.js"));

            // script
            sb.append("<script language=\"JavaScript\">\n");
            sb.append("<!--\n");
            // Called from the body's onLoad handler, so it runs only after every script above has
            // loaded.
            sb.append("function HandleResponse()\n");
            sb.append("{\n");

            // dialog settings
            sb.appendFormat("$.$Dialog.exceptionDialogTitle = {0};\n", JSWriter.toJavaScript(UserContext.getString("FormException.toJavaScript.exceptionDialogTitle", "Error")));
            // Each setting goes through JSWriter.toJavaScript, so strings, booleans and numbers
            // are written as JavaScript literals rather than raw text.
            sb.appendFormat("$.$Dialog.baseUrl = {0};\n",              JSWriter.toJavaScript(ub.getBaseUrl()));
            sb.appendFormat("$.$Dialog.callbackPath = {0};\n",         JSWriter.toJavaScript(ub.getCallbackUrl()));
            sb.appendFormat("$.$Dialog.sourcePath = {0};\n",           JSWriter.toJavaScript(ub.getFormsUrl("script/Dialog.js")));
            // Browser detection flags are evaluated on the server and baked into the page as
            // constants.
            sb.appendFormat("$.$Dialog.ie6 = {0};\n",                  JSWriter.toJavaScript(browser.isIE6()));
            sb.appendFormat("$.$Dialog.isMac = {0};\n",                JSWriter.toJavaScript(browser.isMacOS()));
            sb.appendFormat("$.$Dialog.safari = {0};\n",               JSWriter.toJavaScript(browser.isSafari()));
            sb.appendFormat("$.$Dialog.firefox = {0};\n",              JSWriter.toJavaScript(browser.isFirefox()));
            sb.appendFormat("$.$Dialog.nn7 = {0};\n",                  JSWriter.toJavaScript(browser.isNetscape7OrGreater()));
            // The same stylesheet tags written into the head are also handed to the dialog.
            sb.appendFormat("$.$Dialog.applicationStylesheet = {0};\n",     JSWriter.toJavaScript(Integration.getApplicationStylesheetTag()));
            sb.appendFormat("$.$Dialog.customStylesheet = {0};\n",          JSWriter.toJavaScript(Integration.getCustomStylesheetTag()));
            sb.appendFormat("$.$Dialog.borderWidth = {0};\n",               JSWriter.toJavaScript(Integration.getDialogBorderWidth()));
            sb.appendFormat("$.$Dialog.rowHeight = {0};\n",                 JSWriter.toJavaScript(Integration.getDialogRowHeight()));
            sb.appendFormat("$.$Dialog.controlSpacing = {0};\n",            JSWriter.toJavaScript(Integration.getDialogControlSpacing()));
            sb.appendFormat("$.$Dialog.submitButtonWidth = {0};\n",         JSWriter.toJavaScript(Integration.getDialogSubmitButtonWidth()));
            sb.appendFormat("$.$Dialog.submitButtonHeight = {0};\n",        JSWriter.toJavaScript(Integration.getDialogSubmitButtonHeight()));
            sb.appendFormat("$.$Dialog.submitButtonSpacing = {0};\n",       JSWriter.toJavaScript(Integration.getDialogSubmitButtonSpacing()));
            sb.appendFormat("$.$Dialog.stopIcon = {0};\n",              JSWriter.toJavaScript(Integration.getDialogStopIconUrl()));
            sb.appendFormat("$.$Dialog.cautionIcon = {0};\n",           JSWriter.toJavaScript(Integration.getDialogCautionIconUrl()));
            sb.appendFormat("$.$Dialog.noteIcon = {0};\n",              JSWriter.toJavaScript(Integration.getDialogNoteIconUrl()));
            sb.appendFormat("$.$Dialog.questionIcon = {0};\n",          JSWriter.toJavaScript(Integration.getDialogQuestionIconUrl()));
            // Button labels are localized through UserContext, with English defaults.
            sb.appendFormat("$.$Dialog.OK = {0};\n",                    JSWriter.toJavaScript(UserContext.getString("FormException.toJavaScript.OK", "OK")));
            sb.appendFormat("$.$Dialog.showDetails = {0};\n",           JSWriter.toJavaScript(UserContext.getString("FormException.toJavaScript.showDetails", "Show Details")));
            sb.appendFormat("$.$Dialog.hideDetails = {0};\n",           JSWriter.toJavaScript(UserContext.getString("FormException.toJavaScript.hideDetails", "Hide Details")));

            // The Throwable itself is turned into a JavaScript value and passed to the dialog's
            // $showException.
            sb.append("var e = " + JSWriter.toJavaScript(t) + ";\n");
            sb.append("$.$Dialog.$showException(e);\n");
            
            sb.append("}\n");
            sb.append("//-->\n");
            sb.append("</script>\n");

            sb.append("</head>\n");
            
            // The body is empty and has no margin, border or padding; the page's only visible
            // content is whatever the dialog shows.
            sb.append("<body class=\"form\" style=\"border: none; margin: 0px; padding: 0px;\" onLoad=\"HandleResponse();\"></body>\n");
            sb.append("</html>\n");

            // The content type and charset must be set before getWriter so the writer encodes in
            // UTF-8, as the servlet API requires.
            response.setContentType("text/html; charset=UTF-8");
            response.getWriter().print(sb.toString());
        }
        catch (IOException ioex)
        {
        }
    }

    /**
     * Sends the exception as a script instead of a page, for responses the client evaluates as
     * JavaScript.
     */
    public static void toJavaScript(Throwable ex, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // A library-specific MIME type marks the body as an eforms script; any IOException is
            // ignored.
            response.setContentType("text/x-eforms-script-javascript; charset=UTF-8");
            // The whole body is one throw statement, so evaluating it raises the serialized
            // exception on the client.
            response.getWriter().print("throw " + JSWriter.toJavaScript(ex));
        }
        catch (IOException ioex)
        {
        }
    }

    // private data members ----------------------------------

    private FormExceptionType type = null;
    private String message = null;
    private String contextData = null;
    /**
     * Cache for getMessage; it stays null until the first call.
     */
    private String actualMessage = null;
}
