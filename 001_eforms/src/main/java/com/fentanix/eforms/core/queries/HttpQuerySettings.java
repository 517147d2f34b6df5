/*
 * Holds a template's HTTP query configuration and builds HttpQueryImpl objects for auto-increment,
 * lookup and submit. Each factory resolves the URL from the argument table through
 * getUrlFromParameters. Lookup also copies the delimiter, and submit copies every submit option
 * plus the custom headers. The cellNames list is passed by reference, so every query built shares
 * the same list object.
 */
package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpQuerySettings extends QuerySettings
{
  public static final String HttpServiceType = "HTTP", HttpServiceName = "HTTP";

  /**
   * Used only to choose http or https when the URL is built from server and cgi; a full url
   * argument is used as given.
   */
  private boolean secure;
  private HttpPostFormat postFormat = HttpPostFormat.LikeBrowser;
  private boolean multipartFormDataEncoding = false, includeData = false, includeAttachments = false;
  private boolean includeCellData = false;
  private ArrayList cellNames = null;
  private String delimiter = null;
  /**
   * Maps each header name to its value as given; HttpQueryImpl lower-cases the key, so names
   * differing only in case collapse into one header there.
   */
  private Hashtable customHeaders = new Hashtable();

  public HttpQuerySettings(TemplateObject parent, QueryType type)
  {
    super(parent, HttpServiceType, HttpServiceName, type);
  }

  public boolean isSecure()
  {
    return secure;
  }

  public void setSecure(boolean secure)
  {
    this.secure = secure;
  }

  public HttpPostFormat getPostFormat()
  {
    return postFormat;
  }

  public void setPostFormat(HttpPostFormat postFormat)
  {
    this.postFormat = postFormat;
  }

  public boolean isMultipartFormDataEncoding()
  {
    return multipartFormDataEncoding;
  }

  public void setMultipartFormDataEncoding(boolean multipartFormDataEncoding)
  {
    this.multipartFormDataEncoding = multipartFormDataEncoding;
  }

  public boolean isIncludeData()
  {
    return includeData;
  }

  public void setIncludeData(boolean includeData)
  {
    this.includeData = includeData;
  }

  public boolean isIncludeAttachments()
  {
    return includeAttachments;
  }

  public void setIncludeAttachments(boolean includeAttachments)
  {
    this.includeAttachments = includeAttachments;
  }

  public boolean isIncludeCellData()
  {
    return includeCellData;
  }

  public void setIncludeCellData(boolean includeCellData)
  {
    this.includeCellData = includeCellData;
  }

  public ArrayList getCellNames()
  {
    return cellNames;
  }

  public void setCellNames(ArrayList cellNames)
  {
    this.cellNames = cellNames;
  }

  public String getDelimiter()
  {
    return delimiter;
  }

  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  public void addCustomHeader(String name, String value)
  {
    customHeaders.put(name, value);
  }

  /**
   * Only the URL is set, and the query keeps HttpQueryImpl's defaults for everything else.
   */
  protected QueryImpl createAutoIncrementQuery(Hashtable args)
  {
    HttpQueryImpl query = new HttpQueryImpl();
    query.setUrl(getUrlFromParameters(args));
    return query;
  }

  public QueryImpl createLookupQuery(Hashtable args)
  {
    HttpQueryImpl query = new HttpQueryImpl();
    query.setUrl(getUrlFromParameters(args));
    query.setDelimiter(delimiter);
    return query;
  }

  public QueryImpl createSubmitQuery(Hashtable args)
  {
    HttpQueryImpl query = new HttpQueryImpl();
    query.setUrl(getUrlFromParameters(args));
    query.setPostFormat(postFormat);
    query.setMultipartFormDataEncoding(multipartFormDataEncoding);
    query.setIncludeData(includeData);
    query.setIncludeAttachments(includeAttachments);
    // The list is shared, not copied, so later changes to it show in queries already built.
    query.setCellNames(cellNames);
    query.setDelimiter(delimiter);

    // Headers are copied one by one, so adding headers here later does not affect queries already
    // built.
    for (Enumeration e = customHeaders.keys(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      query.addCustomHeader(key, (String)customHeaders.get(key));
    }
    return query;
  }

  private String getUrlFromParameters(Hashtable args)
  {
    // A non-empty table is required, and null or empty fails with InvalidArgument. A url entry
    // takes precedence over server and cgi.
    if (args != null && args.size() != 0)
    {
      String badUrl = UserContext.getString("HttpQueryImpl.getUrlFromParameters.badUrl",
          "The URL was configured incorrectly.");
      ValueImpl urlValue = (ValueImpl)args.get("url");
      if (urlValue == null)
      {
        String server = ((ValueImpl)args.get("server")).asString(), cgi = ((ValueImpl)args.get("cgi")).asString();
        if (server != null && server.length() != 0 && cgi != null && cgi.length() != 0)
          return DotNetStringFormat.format("http{0}://{1}{2}", (secure ? "s" : ""), server, cgi);
        else
          throw new FormException(FormExceptionType.HttpError, badUrl);
      }
      else if (urlValue.isNullEquivalent())
        throw new FormException(FormExceptionType.HttpError, badUrl);
      else
        return urlValue.asString();
    }
    else
    {
      throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString(
          "HttpQueryImpl.getUrlFromParameters.NoParams", "Parameters are required"));
    }
  }
}
