package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.QueryResponseType;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;

/**
 * Contains the response from the integration service processing the query.
 */
public class QueryResponseImpl
{
  //********************************** Construction ***********************************

  /**
   * Creates a QueryResponse object.
   *
   * @param text The text of the response.
   * @param type The type of response.
   */
  public QueryResponseImpl(String text, QueryResponseType type)
  {
    // A Data response must carry records, which only the array constructors supply; building one
    // from text would leave data null when toJavaScript reads it.
    if (type == QueryResponseType.Data)
      throw new FormException(FormExceptionType.InternalError, null);
    this.text = text;
    this.type = type;
  }

  /**
   * Creates a QueryResponse object.
   * @param data The single record of data.
   */
  public QueryResponseImpl(IDataImpl data)
  {
    this.data = new IDataImpl[] { data };
    this.type = QueryResponseType.Data;
  }

  /**
   * Creates a QueryResponse object.
   * @param datas The data returned in response to a lookup.
   */
  public QueryResponseImpl(IDataImpl[] datas)
  {
    // The array is stored as passed. toJavaScript casts each element to DataImpl, so every element
    // must be one.
    this.data = datas;
    this.type = QueryResponseType.Data;
  }

  /**
   * Returns the query response type.
   *
   * @return The query response type.
   */
  public QueryResponseType getType()
  {
    return type;
  }

  /**
   * Returns the text of this query response.
   *
   * @return The text of this query response.
   */
  public String getText()
  {
    return text;
  }

  /**
   * Returns an array of data items in the form's data model.
   * @return An array of data items in the form's data model.
   */
  public IDataImpl[] getData()
  {
    return data;
  }

  //**************************** Implementation methods ***********************************

  /**
   * Returns a JavaScript expression that evaluates to an instance of this object.
   *
   * @return A JavaScript expression.
   */
  public String toJavaScript()
  {
    com.fentanix.eforms.core.utilities.StringBuilder script = new com.fentanix.eforms.core.utilities.StringBuilder();
    // The output shape is new $.$QueryResponse([d0,d1],$.$QueryResponseType.<type>) for data, with
    // the escaped text string in place of the array otherwise. An empty array gives [].
    script.append("new $.$QueryResponse(");
    if (type == QueryResponseType.Data)
    {
      script.append("[");
      for (int i = 0; i < data.length; i++)
      {
        if (i > 0)
          script.append(",");
        script.append(((DataImpl)data[i]).toJavaScript());
      }
      script.append("]");
    }
    else
      script.append(JSWriter.toJavaScript(text));
    script.append(",");
    script.append("$.$QueryResponseType." + type.toString());
    script.append(")");

    return script.toString();
  }

  //******************************** Data members ***********************************

  private IDataImpl[] data = null;
  private String text = null;
  private QueryResponseType type;
}
