/*
 * Runs HTTP auto-increment, lookup and submit queries for a form and turns the replies into form
 * data. HttpQuerySettings fills the URL and the submit options through the setters. autoIncrement
 * and lookup send a GET, while submit builds a POST, either as browser-style parameters (multipart
 * when a data part may be attached) or as a raw XML body. Every path ends in handleMethod, which
 * checks the status, picks a parser by Content-Type and releases the connection. The parsers read
 * the form, cell and type fields from QueryImpl, so those must be set before a query runs.
 */
package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatStyle;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.QueryResponseType;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.parsers.dataparsers.DataReader;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.formatters.Formatter;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;

public class HttpQueryImpl extends QueryImpl
{
  public HttpQueryImpl()
  {
    super(HttpQuerySettings.HttpServiceType, HttpQuerySettings.HttpServiceName);
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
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

  /**
   * Keys are lower-cased, so names differing only in case replace one another and the last one
   * added wins, while the stored CustomHeader keeps the spelling that is actually sent.
   */
  public void addCustomHeader(String name, String value)
  {
    customHeaders.put(name.toLowerCase(), new CustomHeader(name, value));
  }

  /**
   * A plain GET with no body; the inherited type field later decides how a text/plain reply is
   * parsed.
   */
  public QueryResponseImpl autoIncrement()
  {
    return handleMethod(new GetMethod(url));
  }

  public QueryResponseImpl lookup()
  {
    return handleMethod(new GetMethod(url));
  }

  public QueryResponseImpl submit()
  {
    HttpMethod method = null;
    // Any other format, Xml or even null, takes the raw XML branch below.
    if (postFormat == HttpPostFormat.LikeBrowser)
    {
      // includeData forces multipart because the data part below is added through a
      // MultipartPostMethod cast.
      if (multipartFormDataEncoding || includeData || includeAttachments)
        method = new MultipartPostMethod(url);
      else
        method = new PostMethod(url);

      // Custom headers are sent only in LikeBrowser mode; the Xml branch sets just the
      // Content-type.
      for (Enumeration e = customHeaders.keys(); e.hasMoreElements();)
      {
        CustomHeader header = (CustomHeader)customHeaders.get(e.nextElement());
        ((HttpMethodBase)method).addRequestHeader(header.getName(), header.getValue());
      }

      if (cellNames != null)
      {
        for (Iterator i = cellNames.iterator(); i.hasNext();)
        {
          String cellName = (String)i.next();
          CellImpl cell = (CellImpl)form.getCells().get(cellName);

          String[] values;
          // Column cells post one parameter per row value, or a single value joined with the
          // delimiter when one is set; other cells post their one canonical string.
          if (cell.getTemplateCell().isColumn())
          {
            values = cell.getValuesAsStrings(FormatStyle.Canonical);
            if (delimiter != null)
              values = new String[] { StringUtils.join(delimiter, values) };
          }
          else
            values = new String[] { cell.getValueAsString(FormatStyle.Canonical) };

          // A repeated parameter name carries several values; the cast matches whichever method
          // type was chosen above.
          for (int j = 0; j < values.length; j++)
          {
            if (method instanceof MultipartPostMethod)
              ((MultipartPostMethod)method).addParameter(cell.getName(), values[j]);
            else
              ((PostMethod)method).addParameter(cell.getName(), values[j]);
          }
        }
      }

      // The form's data XML goes as a file part named x-informed-data; the method is multipart
      // here because includeData forced it above.
      if (includeData && form != null)
      {
        PartSource source = new DataPartSource(form);
        ((MultipartPostMethod)method).addPart(new FilePart("x-informed-data", source));
      }

      if (includeAttachments)
      {
      }
    }
    else
    {
      // The body is encoded as UTF-8 to match the declared charset; Java always supports UTF-8, so
      // the catch exists only because getBytes declares the checked exception.
      method = new PostMethod(url);
      method.setRequestHeader("Content-type", "text/xml; charset=UTF-8");
      try
      {
        ((PostMethod)method).setRequestBody(new ByteArrayInputStream(form.getDataXml().getBytes("UTF-8")));
      }
      catch (UnsupportedEncodingException e)
      {
        throw new FormException(FormExceptionType.ChainedException, null, e);
      }
    }

    return handleMethod(method);
  }

  // ----------------------------------------------
  // Private implementation
  // ----------------------------------------------
  private String url = null;
  /**
   * These defaults stay in effect for queries whose factory does not set them, such as lookup and
   * auto-increment.
   */
  private HttpPostFormat postFormat = HttpPostFormat.LikeBrowser;
  private boolean multipartFormDataEncoding = false;
  private boolean includeData = false;
  private boolean includeAttachments = false;
  /**
   * Null means no form cells are posted as parameters.
   */
  private ArrayList cellNames = null;
  /**
   * When set, this splits lookup reply values and joins column values on submit; null leaves each
   * value whole.
   */
  private String delimiter = null;
  /**
   * Maps each lower-cased header name to its CustomHeader.
   */
  private Hashtable customHeaders = new Hashtable();

  /**
   * Executes the request and maps the body by Content-Type. Any status other than 200 fails,
   * including other 2xx codes. The FormExceptions thrown here reach the caller as they are; every
   * other failure is wrapped as a ChainedException. The connection is released on every path.
   */
  private QueryResponseImpl handleMethod(HttpMethod method)
  {
    QueryResponseImpl response = null;
    try
    {
      HttpClient client = new HttpClient();
      // A new client is made per call, so no client state carries over between queries.
      int statusCode = client.executeMethod(method);
      if (statusCode != HttpStatus.SC_OK)
        throw new FormException(FormExceptionType.HttpError, UserContext.getString(
            "HttpQueryImpl.handleMethod.badStatusCode",
            "The HTTP request returned the unexpected status code {0}.", new Integer(statusCode)));

      String contentType = null, encoding = null;
      Header contentTypeHeader = method.getResponseHeader("Content-Type");
      if (contentTypeHeader != null)
      {
        HeaderElement[] values = contentTypeHeader.getValues();
        // Only a single Content-Type element is read; with none or several, contentType stays null
        // and the request fails as unsupported below. For example, "text/plain; charset=UTF-8"
        // gives contentType text/plain and encoding UTF-8, and that encoding is used only by the
        // cell-data parser.
        if (values.length == 1)
        {
          contentType = values[0].getName();

          NameValuePair namePair = values[0].getParameterByName("charset");
          if (namePair != null)
            encoding = namePair.getValue();
        }
      }

      if ("text/plain".equalsIgnoreCase(contentType))
      {
        // For text/plain, the query type decides the reading: auto-increment takes the whole body
        // as one value for cell, lookup reads name=value lines, and anything else returns the body
        // as plain text.
        if (type == QueryType.AutoIncrement)
          response = new QueryResponseImpl(parseAutoIncrementResponse(method));
        else if (type == QueryType.Lookup)
          response = new QueryResponseImpl(parseCellDataResponse(method, encoding));
        else
          response = new QueryResponseImpl(method.getResponseBodyAsString(), QueryResponseType.Plain);
      }
      else if ("text/xml".equalsIgnoreCase(contentType))
      {
        // XML replies may hold several data sets, so this response carries an array.
        response = new QueryResponseImpl(parseXmlResponse(method));
      }
      else if ("text/x-eforms-cells".equalsIgnoreCase(contentType)
          || "text/x-informed-cells".equalsIgnoreCase(contentType))
      {
        response = new QueryResponseImpl(parseCellDataResponse(method, encoding));
      }
      else if ("text/html".equalsIgnoreCase(contentType))
      {
        response = new QueryResponseImpl(method.getResponseBodyAsString(), QueryResponseType.Html);
      }
      else if ("text/x-eforms-script-javascript".equalsIgnoreCase(contentType)
          || "text/x-informed-script-javascript".equalsIgnoreCase(contentType))
      {
        response = new QueryResponseImpl(method.getResponseBodyAsString(), QueryResponseType.JavaScript);
      }
      else
        throw new FormException(FormExceptionType.HttpError, UserContext.getString(
            "HttpQueryImpl.handleMethod.badContentType",
            "The HTTP request returned the the unsupported content type \"{0}\".", contentType));
    }
    catch (FormException e)
    {
      // Rethrown as is so the general catch below does not wrap it again as a ChainedException.
      throw e;
    }
    catch (Exception e)
    {
      throw new FormException(FormExceptionType.ChainedException, null, e);
    }
    finally
    {
      method.releaseConnection();
    }
    return response;
  }

  /**
   * Parses the body against the form's template into one or more data objects, then runs each
   * value through its template cell's formatter. It appends every row for column cells and sets
   * the single value otherwise. Any failure becomes a ChainedException with the invalid-response
   * message.
   */
  private DataImpl[] parseXmlResponse(HttpMethod method)
  {
    try
    {
      DataImpl[] dataObjects = (new DataReader((TemplateImpl)form.getTemplate()))
          .parseMultiple(method.getResponseBodyAsStream());
      DataImpl[] responseDataArray = new DataImpl[dataObjects.length];
      for (int i = 0; i < dataObjects.length; i++)
      {
        responseDataArray[i] = new DataImpl();

        String[] cellNames = dataObjects[i].getCellNames();
        for (int j = 0; j < cellNames.length; j++)
        {
          TemplateCell templateCell = ((TemplateImpl)form.getTemplate()).getCell(cellNames[j]);
          Formatter formatter = templateCell.getFormatter();

          if (templateCell.isColumn())
          {
            ValueImpl[] values = dataObjects[i].getValues(cellNames[j]);
            for (int k = 0; k < values.length; k++)
            {
              ValueImpl formatted = formatter.parse(values[k]);
              responseDataArray[i].appendValue(cellNames[j], formatted);
            }
          }
          else
          {
            ValueImpl formatted = formatter.parse(dataObjects[i].getValue(cellNames[j]));
            responseDataArray[i].setValue(cellNames[j], formatted);
          }
        }
      }
      return responseDataArray;
    }
    catch (Throwable e)
    {
      throw new FormException(FormExceptionType.ChainedException, UserContext.getString(
          "HttpQueryImpl.parseXmlResponse.invalidResponse", "The HTTP response data was formatted incorrectly."), e);
    }
  }

  /**
   * Reads the body as name=value lines and skips empty ones; with no charset given it decodes as
   * ISO-8859-1. With a delimiter, a line may yield several values: a column cell gets each
   * appended as a row, while a non-column cell keeps only the last, because each setValue
   * overwrites the one before.
   */
  private DataImpl parseCellDataResponse(HttpMethod method, String encoding)
  {
    BufferedReader in = null;
    try
    {
      DataImpl responseData = new DataImpl();
      if (encoding == null)
        in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "ISO-8859-1"));
      else
        in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), encoding));

      String line = in.readLine();
      while (line != null)
      {
        if (line.length() != 0)
        {
          int equalsPos = line.indexOf("=");
          if (equalsPos != -1)
          {
            // Only the first '=' divides name from value, so a value may contain '='; for example,
            // expr=a=b gives cell expr the string a=b.
            String cellName = line.substring(0, equalsPos);
            String valueString = line.substring(equalsPos + 1);

            String[] valueStrings = new String[] { valueString };
            if (delimiter != null)
              valueStrings = StringUtils.split(valueString, delimiter);

            TemplateCell templateCell = ((TemplateImpl)form.getTemplate()).getCell(cellName);
            for (int i = 0; i < valueStrings.length; i++)
            {
              ValueImpl responseValue = parseCanonical(templateCell, valueStrings[i]);
              if (templateCell.isColumn())
                responseData.appendValue(cellName, responseValue);
              else
                responseData.setValue(cellName, responseValue);
            }
          }
          else
            throw new FormException(FormExceptionType.HttpError, UserContext.getString(
                "HttpQueryImpl.parseCellDataResponse.equalsMissing", "\"=\" is missing."));
        }
        line = in.readLine();
      }
      return responseData;
    }
    catch (Throwable e)
    {
      throw new FormException(FormExceptionType.HttpError, UserContext.getString(
          "HttpQueryImpl.parseCellDataResponse.badData", "The HTTP response data was formatted incorrectly."), e);
    }
    finally
    {
      // Close errors are ignored so they cannot replace the result or the original exception.
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * The whole body, untrimmed, is one canonical value for the query's own cell. For example, a
   * body of 42 for a Number cell goes through parseCanonicalNumber, and a column cell gets the
   * value appended as a new row.
   */
  private DataImpl parseAutoIncrementResponse(HttpMethod method)
  {
    try
    {
      DataImpl responseData = new DataImpl();
      ValueImpl responseValue = parseCanonical(cell, method.getResponseBodyAsString());
      if (cell.isColumn())
        responseData.appendValue(cell.getName(), responseValue);
      else
        responseData.setValue(cell.getName(), responseValue);
      return responseData;
    }
    catch (Throwable e)
    {
      throw new FormException(FormExceptionType.ChainedException, UserContext.getString(
          "HttpQueryImpl.parseAutoIncrementResponse.invalidResponse",
          "The HTTP response data was formatted incorrectly."), e);
    }
  }

  /**
   * Chooses a canonical parser by the cell's format type, using the string parser for any type not
   * listed, then passes the result through the cell's formatter. An empty string skips parsing,
   * and a fresh empty ValueImpl still goes through the formatter.
   */
  private ValueImpl parseCanonical(TemplateCell templateCell, String valueString)
  {
    ValueImpl rawValue = new ValueImpl();
    if (valueString.length() > 0)
    {
      FormatType formatType = templateCell.getFormatType();
      if (formatType == FormatType.Number)
        rawValue = ValueImpl.parseCanonicalNumber(valueString);
      else if (formatType == FormatType.Boolean)
        rawValue = ValueImpl.parseCanonicalBoolean(valueString);
      else if (formatType == FormatType.Date)
        rawValue = ValueImpl.parseCanonicalDate(valueString);
      else if (formatType == FormatType.Time)
        rawValue = ValueImpl.parseCanonicalTime(valueString);
      else if (formatType == FormatType.DateTime)
        rawValue = ValueImpl.parseCanonicalDateTime(valueString);
      else if (formatType == FormatType.Signature)
        rawValue = ValueImpl.parseCanonicalSignature(valueString);
      else if (formatType == FormatType.Picture)
        rawValue = ValueImpl.parseCanonicalPicture(valueString);
      else
        rawValue = ValueImpl.parseCanonicalString(valueString);
    }
    return templateCell.getFormatter().parse(rawValue);
  }

  /**
   * Keeps the header name as given, because the map key is lower-cased.
   */
  private class CustomHeader
  {
    private String name = null, value = null;

    public CustomHeader(String name, String value)
    {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getValue()
    {
      return value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }
  }

  /**
   * Encodes the form's data XML to UTF-8 once at construction, so getLength and every
   * createInputStream call see the same bytes. Each stream is new, which lets the part be read
   * more than once.
   */
  private class DataPartSource implements PartSource
  {
    private byte[] content = null;
    private String fileName = null;

    public DataPartSource(FormImpl form)
    {
      try
      {
        content = form.getDataXml().getBytes("UTF-8");
        fileName = "x-informed-data.ifx";
      }
      catch (UnsupportedEncodingException e)
      {
        throw new FormException(FormExceptionType.ChainedException, null, e);
      }
    }

    public InputStream createInputStream()
    {
      return new ByteArrayInputStream(content);
    }

    public String getFileName()
    {
      return fileName;
    }

    public long getLength()
    {
      return content.length;
    }
  }
}
