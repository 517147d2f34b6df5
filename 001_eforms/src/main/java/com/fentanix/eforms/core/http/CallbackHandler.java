package com.fentanix.eforms.core.http;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.api.TiffCompressionType;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.DataCache;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.parameters.ContentParameters;
import com.fentanix.eforms.core.queries.QueryImpl;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.renderers.HtmlViewRendererImpl;
import com.fentanix.eforms.core.renderers.ImageRendererImpl;
import com.fentanix.eforms.core.renderers.PdfImageRendererImpl;
import com.fentanix.eforms.core.renderers.PrintRendererImpl;
import com.fentanix.eforms.core.renderers.TiffImageRendererImpl;
import com.fentanix.eforms.core.renderers.types.PageOrientation;
import com.fentanix.eforms.core.signing.SignatureVerification;
import com.fentanix.eforms.core.signing.SigningService;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.utilities.ImageUtils;
import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.utilities.StringBuilder;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A central request handler for cross-request, cross-window and exception handling related 
 * communication between client and server.
 */
public class CallbackHandler 
{
	private CallbackHandler()
	{
		listeners = new Hashtable();
		listeners.put("view", new ViewListener());
		listeners.put("bgImage", new BackgroundImageListener());
		listeners.put("blank", new BlankPageListener());
		listeners.put("query", new QueryListener());
		listeners.put("dataUri", new DataFromUriListener());
		listeners.put("image", new ImageListener());
		listeners.put("print", new PrintListener());
		listeners.put("heartbeat", new HeartbeatListener());
		listeners.put("getFile", new GetCachedFileListener());
		listeners.put("putFile", new PutCachedFileListener());
		listeners.put("removeFile", new RemoveCachedFileListener());
		listeners.put("getThumbnail", new ThumbnailListener());
		listeners.put("restoreISignCreate", new RestoreISignCreateListener());
		listeners.put("restoreISignDelete", new RestoreISignDeleteListener());
		listeners.put("createISign", new CreateISignListener());
		listeners.put("verifyISign", new VerifyISignListener());
		listeners.put("getISignImage", new ISignImageListener());
		listeners.put("digestData", new FormDataToDigestListener());
		listeners.put("simpleDialog", new SimpleDialogListener());
		listeners.put("dlg", new DialogHtmlListener());
		listeners.put("dlgscript", new DialogRenderScriptListener());
		listeners.put("ffdlgscript", new FFDialogRenderScriptListener());
		listeners.put("extra", new DialogExtraContentListener());
		listeners.put("unknown", new UnknownCommandListener());
	}
	
	/**
	 * Singleton access.
	 * 
	 * @return The single instance of <code>CallbackHandler</code>.
	 */
	private static CallbackHandler getInstance()
	{
		if (instance == null)
		{
		    synchronized(padlock)
		    {
		        if (instance == null)
		        {
		            instance = new CallbackHandler();
		        }
		    }
		}
		return instance;
	}

	/**
	 * Handles all eForms server requests.
	 * 
	 * @param request The request to handle.
	 * @param response The response that will be used to send the response.
	 */
	public static void handleRequest(HttpServletRequest request, HttpServletResponse response) 
	{
		getInstance().getListener(request).handleRequest(request, response);
	}
	
	/**
	 * Handles all eForms server exceptions.
	 * 
	 * @param e The exception to handle.
	 * @param request The request under which the exception occurred.
	 * @param response The response that will be used to send the error information back to the client.
	 */
	public static void handleException(Throwable e, HttpServletRequest request, HttpServletResponse response) 
	{
		getInstance().getListener(request).handleException(e, request, response);		
	}
	
	/**
	 * Routes callback requests to the appropriate handlers.
	 * 
	 * @param request The request to handle.
	 * @return A listener for the specific request.
	 */
	private CallbackListener getListener(HttpServletRequest request) 
	{
		String cmd = new RequestParser(request).getRequiredString("cmd");
		CallbackListener listener = (CallbackListener)listeners.get(cmd);
		return (listener != null ? listener : (CallbackListener)listeners.get("unknown"));
	}
	
	/**
	 * Handles server requests and error condition based on the type of request received.
	 */
	private abstract class CallbackListener
	{
		/**
		 * Override in derived class to handle a request based on the type of request.
		 * 
		 * @param request The request to handle.
		 * @param response The response that will be used to send the response.
		 */
		public abstract void handleRequest(HttpServletRequest request, HttpServletResponse response); 

		/**
		 * Override in derived class to handle an exception based on the type of request the error
		 * is associated with.
		 * 
		 * @param e The exception to handle.
		 * @param request The request under which the exception occurred.
		 * @param response The response that will be used to send the error information back to the client.
		 */
		public abstract void handleException(Throwable e, HttpServletRequest request, HttpServletResponse response);
	}

	/**
	 * Handles minimal JavaScript responses.
	 */
	private abstract class JavaScriptCallbackListener extends CallbackListener
	{
		/* (non-Javadoc)
		 * @see com.fentanix.eforms.core.http.CallbackHandler.CallbackListener#handleRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
		 */
		public void handleRequest(HttpServletRequest request, HttpServletResponse response)
		{
			RequestParser parser = new RequestParser(request);
			ResponseBuilder builder = new ResponseBuilder();
			builder.setContentType("text/x-eforms-script-javascript; charset=UTF-8");
			builder.write(getJavaScript(parser));
			builder.writeTo(response);
		}				

		/* (non-Javadoc)
		 * @see com.fentanix.eforms.core.http.CallbackHandler.CallbackListener#handleException(java.lang.Throwable, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
		 */
		public void handleException(Throwable e, HttpServletRequest request, HttpServletResponse response) 
		{
			FormException.toJavaScript(e, request, response);
		}
		
		/**
		 * Override in derived class to return a JavaScript response.
		 * 
		 * @param parser Contains the request and all its parameters.
		 * @return The JavaScript response.
		 */
		protected abstract String getJavaScript(RequestParser parser);
	}

	/**
	 * Handles standard HTML responses.
	 */
	private abstract class ContentCallbackListener extends CallbackListener
	{
		/* (non-Javadoc)
		 * @see com.fentanix.eforms.core.http.CallbackHandler.CallbackListener#handleRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
		 */
		public void handleRequest(HttpServletRequest request, HttpServletResponse response)
		{
			RequestParser parser = new RequestParser(request);
			ResponseBuilder builder = new ResponseBuilder();
			UrlBuilder urlBuilder = new UrlBuilder(request);
			browser = new Browser(request);
			renderContent(parser, builder, urlBuilder, browser);
			builder.writeTo(response);
		}				

		/* (non-Javadoc)
		 * @see com.fentanix.eforms.core.http.CallbackHandler.CallbackListener#handleException(java.lang.Throwable, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
		 */
		public void handleException(Throwable e, HttpServletRequest request, HttpServletResponse response) 
		{
			FormException.toHtml(e, request, response);
		}
		
		/**
		 * Override in derived class to write the response content.
		 * 
		 * @param parser Contains the request and all its parameters.
		 * @param builder Gets the response content.
		 * @param urlBuilder Creates Urls for any of the embedded objects.
		 * @param browser Allows to provide browser specific implementations.
		 */
		protected abstract void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser);

		/**
		 * Renders an HTML document whose content includes a JavaScript function that will be invoked
		 * from within the body's onload event.
		 * 
		 * @param builder Gets the response content.
		 * @param urlBuilder Creates Urls for any of the html essentials.
		 * @param script The JavaScript to be injected into the html.
		 */
		protected void renderJavaScriptHtml(ResponseBuilder builder, UrlBuilder urlBuilder, String script)
		{
			renderJavaScriptHtml(builder, urlBuilder, script, 0);
		}

		/**
		 * Renders an HTML document whose content includes a JavaScript function that will be invoked
		 * from within the body's onload event. Allows to walk back through the browser's history.
		 * 
		 * @param builder Gets the response content.
		 * @param urlBuilder Creates Urls for any of the html essentials.
		 * @param script The JavaScript to be injected into the html.
		 * @param steps The number of steps to back through the browser's history.
		 */
		protected void renderJavaScriptHtml(ResponseBuilder builder, UrlBuilder urlBuilder, String script, int steps)
		{
			StringBuilder html = new StringBuilder();
			html.append("<html>\n");
			html.append("<head>\n");
			html.appendFormat("<base href=\"{0}\">\n", urlBuilder.getBaseUrl());
			html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
			
			if (browser.isIE6OrGreater())
			{
				html.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", 
				urlBuilder.getFormsUrl("css/eforms.css"));
			}
			else
			{
				html.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", 
				urlBuilder.getFormsUrl("css/eforms_mozilla.css"));
			}

			html.append(Integration.getApplicationStylesheetTag());
			html.append(Integration.getCustomStylesheetTag());

			html.append("<script language=\"JavaScript\">\n");
			html.append("<!--\n");
			html.append("function HandleResponse()\n");
			html.append("{\n");
			html.append(script + "\n");
			if (steps != 0)
			{
				html.appendFormat("window.history.go({0});\n", new Integer(-steps));
			}
			html.append("}\n");
			html.append("//-->\n");
			html.append("</script>\n");
			html.append("</head>\n");
			html.append("<body class=\"form\" style=\"border: none; margin: 0px; padding: 0px;\" onLoad=\"HandleResponse();\"></body>\n");
			html.append("</html>\n");
			builder.write(html.toString());
		}
		
		private Browser browser;
	}

	/**
	 * Handles unknown request types.
	 */
	private class UnknownCommandListener extends ContentCallbackListener
	{
		/* (non-Javadoc)
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString("CallbackHandler.handleRequest.invalidCmd", "The \"cmd\" request parameter is invalid."));
		}
	}

	/**
	 * Renders the initial inline dialog <iframe> html. Afterwards, it uses <iframe> calls
	 * to inject required JavaScripts, styles and html.
	 */
	private class SimpleDialogListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			// Render the dialog html.
			StringBuilder html = new StringBuilder();
			html.append("<html>\n");
			html.append("<head>\n");
			html.append("<script language=\"javascript\">\n");
			html.append("function handleLoad()\n");
			html.append("{\n");
			html.append("   parent.window.dialog.$renderResponse();\n");
			html.append("   parent.window.dialog.$renderSafari();\n");
			html.append("   parent.window.dialog.$renderControls();\n");
			html.append("}\n");
			html.append("</script>\n");
			html.append("</head>\n");
			if (browser.isIE6OrGreater())
			{
				html.appendFormat("<body class=\"{0}\" style=\"margin: 0px;\" onload=\"handleLoad();\"></body>\n", urlBuilder.getFormsUrl("css/eforms.css"));
			}
			else
			{
				html.appendFormat("<body class=\"{0}\" style=\"margin: 0px;\" onload=\"handleLoad();\"></body>\n", urlBuilder.getFormsUrl("css/eforms_mozilla.css"));
			}
			html.append("</html>\n");
			builder.write(html.toString());
		}
	}

	/**
	 * The dialog original html is provided during the handling of the request. It is written
	 * escaped, so markup from the request never runs in the response.
	 */
	private class DialogHtmlListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			builder.write(StringEscapeUtils.escapeHtml(parser.getRequiredString("html")));
		}
	}

	/**
	 * Prepares the client dialog for rendering. 
	 */
	private class DialogRenderScriptListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			StringBuilder script = new StringBuilder();
			script.append("var dialog = window.dialogArguments;\n");
			script.append("dialog.win = window;\n");
			script.append("dialog.$render();\n");
			script.append("dialog.win.dialog = dialog;\n");
			renderJavaScriptHtml(builder, urlBuilder, script.toString());
		}
	}

	/**
	 * Prepares the client dialog for rendering. 
	 */
	private class FFDialogRenderScriptListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			StringBuilder script = new StringBuilder();
			script.append("opener.dialog.win = window;\n");
			script.append("opener.dialog.$render();\n");
			script.append("opener.dialog.win.dialog = opener.dialog;\n");
			renderJavaScriptHtml(builder, urlBuilder, script.toString());
		}
	}

	/**
	 * Finalizes the display of the iframe used for presenting a dialog's content.
	 */
	private class DialogExtraContentListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			StringBuilder script = new StringBuilder();
			script.append("parent.window.dialog.$renderControls();\n");
			script.append("var doc = parent.frames[1].document;\n");
			script.append("doc.open();\n");
			script.append("doc.writeln(parent.dialog.$getExtraHtml());\n");
			script.append("doc.close();\n");
			renderJavaScriptHtml(builder, urlBuilder, script.toString());
		}
	}

	/**
	 * Handles a dialog's heartbeat timer callback. Refresh the timestamp of all loaded cache items.
	 */
	private class HeartbeatListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			String[] rids = StringUtils.split(parser.getOptionalString("ids", ""), ",");
			for (int i = 0; i < rids.length; i++)
			{
				DataCache.touch(rids[i]);
			}
			return "true";
		}
	}

	/**
	 * Returns cached file contents.
	 */
	private class GetCachedFileListener extends ContentCallbackListener 
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser)
		{
			File file = (File)DataCache.get(parser.getRequiredString("rid"));
			builder.setDownloadHeaders(browser, file.getContentType(), file.getFilename(), "1".equals(parser.getOptionalString("dl")));
			builder.write(file.getContent());
		}
	}
	
	/**
	 * Caches a newly uploaded file.
	 */
	private class PutCachedFileListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser)
		{
			try
			{
				File doc = parser.getOptionalFile("doc");
				String rid = parser.getOptionalString("rid");
				String cellName = parser.getOptionalString("cellName");
				int row = parser.getOptionalInteger("row");
				if (doc != null)
				{
					if (cellName != null)
					{
						if (isSupportedImage(doc.getContentType()))
						{
							// Picture upload into a cell: report the picture's cache id and hash back to the dialog.
							PictureDetailImpl picture = new PictureDetailImpl(doc.getContent(), doc.getContentType());
							renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format(
								"parent.dialog.$handleServerResponse({0}, {1}, {2}, {3}, {4});",
								JSWriter.toJavaScript(cellName), JSWriter.toJavaScript(row),
								JSWriter.toJavaScript(picture.getContentType()), JSWriter.toJavaScript(picture.getCacheID()), 
								JSWriter.toJavaScript(ConversionUtils.base64Encode(picture.getHash()))));
						}
						else
						{
							renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format("parent.dialog.$handleServerError({0});", 
								JSWriter.toJavaScript(UserContext.getString("CallbackHandler.PutCachedFileListener.notAnImage", "The file selected in not an valid image file. Please select another file and try again."))));
						}
					}
					else
					{
						// No cell given: cache the file and report the issued id back to the dialog.
						renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format("parent.dialog.$handleServerResponse({0});", 
							JSWriter.toJavaScript(DataCache.put(rid, doc))));
					}
				}
				else
				{
					renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format("parent.dialog.$handleServerError({0});", 
						JSWriter.toJavaScript(UserContext.getString("CallbackHandler.PutCachedFileListener.fileMissing", "The file selected is empty or missing. Please select another file and try again."))));
				}
			}
			catch (Exception e)
			{
				renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format("parent.dialog.$handleServerError({0});", 
					JSWriter.toJavaScript(UserContext.getString("CallbackHandler.PutCachedFileListener.fileUploadError", "The file upload has failed. Please contact system administrator."))));
			}
		}
		
		private boolean isSupportedImage(String contentType)
		{
			String[] supportedTypes = { "image/gif", "image/pjpeg", "image/jpeg", "image/png", "image/tiff", "image/bmp", "application/postscript", "image/x-pict", "WMF", "EMF" };
			for (int i = 0; i < supportedTypes.length; i++)
			{
				if (supportedTypes[i].equalsIgnoreCase(contentType))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Removes data from the cache.
	 */
	private class RemoveCachedFileListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser)
		{
			String rid = parser.getOptionalString("rid");
			String cellName = parser.getOptionalString("cellName");
			int row = parser.getOptionalInteger("row");

			// Release the now removed cache item.
			DataCache.remove(rid);
			
			// Send a report back to the widget.
			if (cellName == null)
			{
				renderJavaScriptHtml(builder, urlBuilder, "parent.dialog.$handleServerResponse();");
			}
			else
			{
				renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format("parent.dialog.$handleServerResponse({0}, {1});", 
					JSWriter.toJavaScript(cellName), JSWriter.toJavaScript(row)));
			}
		}
	}
	
	/**
	 * Renders a thumbnail image.
	 */
	private class ThumbnailListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			String rid = parser.getOptionalString("rid");
			int width = parser.getRequiredInteger("w");
			int height = parser.getRequiredInteger("h");
			Color bg = Misc.parseHTMLColor(parser.getRequiredString("bg"));

			byte[] content = null;
			if (rid == null)
			{
				// Generate blank thumbnail image.
				content = ImageUtils.generateBlankImage(width, height, 200, bg);
			}
			else
			{
				// Get the cached image data.
				File bd = (File)DataCache.get(rid);
				if (bd == null || bd.getContent().length == 0)
				{
					throw new FormException(FormExceptionType.CacheError, UserContext.getString("CallbackHandler.getThumbnail.cachedImageMissing", "The cached image \"{0}\" cannot be found.", rid));
				}
				
				// Create the thumbnail from the cached image.
				content = ImageUtils.generateThumbnail(bd.getFilename(), bd.getContent(), bd.getContentType(), width, height, 200, bg);
			}
			builder.setContentType("image/jpeg");
			builder.write(content);
		}
	}

	/**
	 * Restores a canceled iSign image creation. 
	 */
	private class RestoreISignCreateListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			String cellName = parser.getRequiredString("cellName");
			int row = parser.getRequiredInteger("row");
			String alias = parser.getRequiredString("signer");

			renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format(
				"window.close();" +
				"opener.setTimeout(\"$.$frm.$findCell({0}).$completeISignCreate('SGP8', {1}, {2})\", 100)",
				JSWriter.toJavaScript(cellName), JSWriter.toJavaScript(row + 1), JSWriter.toJavaScript(alias)));
		}
	}

	/**
	 * Restores a canceled iSign image deletion. 
	 */
	private class RestoreISignDeleteListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			String cellName = parser.getRequiredString("cellName");
			int row = parser.getRequiredInteger("row");
			boolean authorized = parser.getRequiredBoolean("authorized");

			renderJavaScriptHtml(builder, urlBuilder, DotNetStringFormat.format(
				"window.close();" +
				"opener.setTimeout(\"$.$frm.$findCell({0}).$completeISignDelete('SGP8', {1}, {2})\", 100)",
				JSWriter.toJavaScript(cellName), JSWriter.toJavaScript(row + 1), JSWriter.toJavaScript(authorized)));
		}
	}

	/**
	 * Create an iSign image and add it into the current Form's data model.
	 */
	private class CreateISignListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
			CellImpl cell = (CellImpl)form.getCells().get(parser.getRequiredString("cellName"));
			int row = parser.getRequiredInteger("row");
			ValueImpl value = null;
			
			if ("IInk".equals(parser.getRequiredString("svcID")))
			{
				byte[] signerName = ConversionUtils.base64DecodeString(parser.getRequiredString("signer"));
				byte[] signImage = ConversionUtils.base64DecodeString(parser.getRequiredString("image"));
				value = SigningService.getISignInkInstance().sign(cell, row, signerName, signImage, "image/gif");
			}
			else
			{
				byte[] signerName;
				try
				{
					signerName = parser.getRequiredString("signer").getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new FormException(FormExceptionType.ChainedException, null, e);
				}
				value = SigningService.getISignInstance().sign(cell, row, signerName);
			}
			return JSWriter.toJavaScript(value);
		}
	}
	
	/**
	 * Retrieve the iSign signature verification.
	 */
	private class VerifyISignListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
			CellImpl cell = (CellImpl)form.getCells().get(parser.getRequiredString("cellName"));
			int row = parser.getRequiredInteger("row");
			String svcID = parser.getRequiredString("svcID");

			SignatureVerification signatureVerification = null;
			if ("IInk".equals(svcID))
			{
				signatureVerification = SigningService.getISignInkInstance().getSignatureVerification(cell, row);
			}
			else if ("SGP8".equals(svcID) || "QuaS".equals(svcID))
			{
				signatureVerification = SigningService.getISignInstance().getSignatureVerification(cell, row);
			}
			else
			{
				signatureVerification = new SignatureVerification(SignatureState.UnsupportedService, null);
			}
			return signatureVerification.toJavaScript();
		}
	}

	/**
	 * Create an image that represents an iSign image.
	 */
	private class ISignImageListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			String rid = parser.getOptionalString("rid");
			int width = parser.getRequiredInteger("w");
			int height = parser.getRequiredInteger("h");
			Color bg = Misc.parseHTMLColor(parser.getRequiredString("bg"));
			byte[] content = null;

			if (rid == null)
			{
				// Generate blank image.
				content = ImageUtils.generateBlankImage(width, height, 100, bg);
			}
			else
			{
				// Get the signature data.
				byte[] signatureData = (byte[])DataCache.get(rid);
				if (signatureData == null)
				{
					throw new FormException(FormExceptionType.CacheError, UserContext.getString("CallbackHandler.getThumbnail.cachedImageMissing", "The cached signature image \"{0}\" cannot be found.", rid));
				}
				
				// Create the signature image.
				builder.setContentType("image/gif");
				content = ImageUtils.generateSignature(signatureData, width, height, 100, bg);
			}
			builder.setContentType("image/jpeg");
			builder.write(content);
		}
	}
	
	/**
	 * Retrieve the form data to digest for a signature cell.
	 */
	private class FormDataToDigestListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
			CellImpl cell = (CellImpl)form.getCells().get(parser.getRequiredString("cellName"));
			int row = parser.getRequiredInteger("row");
			return JSWriter.toJavaScript(SigningService.getCapiInstance().getFormDataToDigest(cell, row));
		}
	}
	
	/**
	 * Retrieve data from a URI.
	 */
	private class DataFromUriListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			return DataImpl.fromUri(parser.getRequiredString("uri")).toJavaScript();
		}
	}
	
	/**
	 * Retrieve query result data.
	 */
	private class QueryListener extends JavaScriptCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.JavaScriptCallbackListener#getJavaScript(com.fentanix.eforms.core.http.RequestParser)
		 */
		protected String getJavaScript(RequestParser parser) 
		{
			QueryImpl query;
			String type = parser.getRequiredString("type");
			if ("AutoIncrement".equals(type))
			{
				FormImpl form = new FormImpl((TemplateImpl)TemplateImpl.fromRequest(parser, "template"));
				String cellName = parser.getRequiredString("cellName");
				TemplateImpl template = (TemplateImpl)form.getTemplate();
				QuerySettings qs = template.getCell(cellName).getAutoIncrementQuerySettings();
				Hashtable calculations = new Hashtable();
				for (Enumeration names = qs.getCalculations().keys(); names.hasMoreElements(); )
				{
					String name = (String)names.nextElement();
					calculations.put(name, ValueImpl.parseCanonical(parser.getRequiredString(name)));
				}
				query = qs.createQuery(form, calculations);
			}
			else if ("Lookup".equals(type))
			{
				FormImpl form = new FormImpl((TemplateImpl)TemplateImpl.fromRequest(parser, "template"));
				String cellName = parser.getRequiredString("cellName");
				TemplateImpl template = (TemplateImpl)form.getTemplate();
				QuerySettings qs = template.getCell(cellName).getLookupQuerySettings();
				Hashtable calculations = new Hashtable();
				for (Enumeration names = qs.getCalculations().keys(); names.hasMoreElements(); )
				{
					String name = (String)names.nextElement();
					calculations.put(name, ValueImpl.parseCanonical(parser.getRequiredString(name)));
				}
				calculations.put("lookupRow", new Integer(parser.getRequiredString("lookupRow")));
				calculations.put("lookupValue", ValueImpl.parseCanonical(parser.getRequiredString("lookupValue")));
				query = qs.createQuery(form, calculations);
			}
			else if ("Submit".equals(type))
			{
				FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
				TemplateImpl template = (TemplateImpl)form.getTemplate();
				QuerySettings qs = template.getSubmitQuerySettings();
				Hashtable calculations = new Hashtable();
				for (Enumeration names = qs.getCalculations().keys(); names.hasMoreElements(); )
				{
					String name = (String)names.nextElement();
					calculations.put(name, ValueImpl.parseCanonical(parser.getRequiredString(name)));
				}
				query = qs.createQuery(form, calculations);
			}
			else
			{
				throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString("CallbackHandler.handleQuery.invalidType", "The \"type\" request parameter is invalid."));
			}
			return query.execute().toJavaScript();
		}
	}
	
	/**
	 * Display the current page as an image.
	 */
	private class ImageListener extends GraphicListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
			adjustPrintable(parser, form);
			ImageRendererImpl imageRenderer = parseImageRenderer(parser);
			ContentParameters cp = parseContentParameters(parser);
			imageRenderer.setForm(form);
			imageRenderer.setContentParameters(cp);
			imageRenderer.render(browser, builder, parser.getOptionalString("title"), true);
		}
		
		private ImageRendererImpl parseImageRenderer(RequestParser parser)
		{
			String type = parser.getOptionalString("t", "pdf").toLowerCase();
			if ("tiff".equals(type))
			{
				int resolution = parser.getOptionalInteger("r", 72);
				TiffCompressionType compressionType = TiffCompressionType.valueOf(parser.getOptionalString("c", TiffCompressionType.PackBits.toString()));
				return new TiffImageRendererImpl(resolution, compressionType);
			}
			else if ("pdf".equals(type))
			{
				return new PdfImageRendererImpl();
			}
			else
			{
				throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString("CallbackHandler.ImageListener.parseImageRenderer.invalidType", "The \"t\" request parameter is invalid."));
			}
		}
	}
	
	/**
	 * Print the form.
	 */
	private class PrintListener extends GraphicListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			FormImpl form = (FormImpl)FormImpl.fromRequest(parser, "template", "data");
			adjustPrintable(parser, form);
			PrintRendererImpl printRenderer = parsePrintRenderer(parser);
			ContentParameters cp = parseContentParameters(parser);
			printRenderer.setForm(form);
			printRenderer.setContentParameters(cp);
			printRenderer.render(builder);
		}
		
		private PrintRendererImpl parsePrintRenderer(RequestParser parser)
		{
			String printer = parser.getOptionalString("pn");
			int copies = parser.getOptionalInteger("cp", PrintRendererImpl.DefaultCopies);
			PageOrientation pageOrientation = PageOrientation.valueOf(parser.getOptionalString("po", PageOrientation.Default.toString()));
			return new PrintRendererImpl(printer, copies, pageOrientation);
		}
	}
	
	/**
	 * Base class used to render images.
	 */
	private abstract class GraphicListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected abstract void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser);
		
		protected void adjustPrintable(RequestParser parser, FormImpl form)
		{
			String pageNames = parser.getOptionalString("printable", null);
			if (pageNames != null)
			{
				// Mark pages printable based on printable parameter.
				String[] printable = StringUtils.split(pageNames, ",");
				for (Iterator pages = ((TemplateImpl)form.getTemplate()).getPages().iterator(); pages.hasNext(); )
				{
					TemplatePage page = (TemplatePage)pages.next();
					String pageName = page.getName();
					boolean pageIsPrintable = false;
					for (int i = 0; i < printable.length; i++)
					{
						if (printable[i].equals(pageName))
						{
							pageIsPrintable = true;
							break;
						}
					}
					page.setPrintable(pageIsPrintable);
				}
			}
		}
		
		protected ContentParameters parseContentParameters(RequestParser parser)
		{
			String pages = parser.getOptionalString("pg");
			String parts = parser.getOptionalString("pt");
			boolean includeHiddenPages = parser.getOptionalBoolean("hp", false);
			boolean includeHiddenObjects = parser.getOptionalBoolean("ho", false);
			boolean includeOverflowPages = parser.getOptionalBoolean("op", true);
			boolean includeTemplate = parser.getOptionalBoolean("it", true);
			boolean includeData = parser.getOptionalBoolean("id", true);
			return new ContentParameters(pages, parts, includeHiddenPages, includeHiddenObjects, includeOverflowPages, includeTemplate, includeData);
		}
	}
	
	/**
	 * Render a template page.
	 */
	private class ViewListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
		    FormImpl form = new FormImpl((TemplateImpl)TemplateImpl.fromRequest(parser, "template"));
			HtmlViewRendererImpl htmlViewRenderer = new HtmlViewRendererImpl(parser.getRequiredString("page"));
			htmlViewRenderer.setForm(form);
			htmlViewRenderer.render(browser, urlBuilder, builder);
		}
	}
	
	/**
	 * Display the background image for a template page.
	 */
	private class BackgroundImageListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			TemplatePage page = ((TemplateImpl)TemplateImpl.fromRequest(parser, "template")).getPage(parser.getRequiredString("page"));
			builder.setContentType("image/gif");
			builder.write(page.getImage());
		}
	}
	
	/**
	 * Render a blank page.
	 */
	private class BlankPageListener extends ContentCallbackListener
	{
		/**
		 * @see com.fentanix.eforms.core.http.CallbackHandler.ContentCallbackListener#renderContent(com.fentanix.eforms.core.http.RequestParser, com.fentanix.eforms.core.http.ResponseBuilder, com.fentanix.eforms.core.http.UrlBuilder, com.fentanix.eforms.core.http.Browser)
		 */
		protected void renderContent(RequestParser parser, ResponseBuilder builder, UrlBuilder urlBuilder, Browser browser) 
		{
			String context = parser.getOptionalString("context");
			String className = "form";
			if ("form".equals(context))
			{
				className = "form";
			}
			else if ("dlg".equals(context))
			{
				className = "dialog";
			}
			else
			{
				throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString("CallbackHandler.renderBlank.invalidContext", "The \"context\" request parameter is invalid."));
			}

			StringBuilder html = new StringBuilder();
			html.append("<html>\n");
			html.append("<head>\n");
			html.appendFormat("<base href=\"{0}\">\n", urlBuilder.getBaseUrl());
			html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
			
			if (browser.isIE6OrGreater())
			{
				html.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", 
				urlBuilder.getFormsUrl("css/eforms.css"));
			}
			else
			{
				html.appendFormat("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", 
				urlBuilder.getFormsUrl("css/eforms_mozilla.css"));
			}

			html.append(Integration.getApplicationStylesheetTag());
			html.append(Integration.getCustomStylesheetTag());

			html.append("</head>\n");
			html.appendFormat("<body class=\"{0}\" style=\"margin: 0px;\"></body>\n", className);
			html.append("</html>\n");
			builder.write(html.toString());
		}
	}
	
	private Hashtable listeners;
	private static volatile CallbackHandler instance = null;
    private static final Object padlock = new Object();
}
