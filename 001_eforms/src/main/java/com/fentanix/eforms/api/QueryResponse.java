/*
 * Wraps a QueryResponseImpl and exposes its type, text and data records. getData converts the
 * implementation's IDataImpl array into Data wrappers once and caches the result, including a null
 * result.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;

public class QueryResponse
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  QueryResponse(QueryResponseImpl queryResponse)
  {
    this.queryResponse = queryResponse;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  QueryResponseImpl getQueryResponse()
  {
    return queryResponse;
  }


  public QueryResponseType getType()
  {
    return queryResponse.getType();
  }


  public Data[] getData()
  {
    // dataAttempted lets a null result be cached too. Without it, a response with no data would
    // query the implementation on every call.
    if (data == null && !dataAttempted)
    {
      IDataImpl[] datas = queryResponse.getData();

      if (datas != null)
      {
        // One Data per implementation element, in the same order: three IDataImpl give a
        // three-element array, and an empty array gives an empty Data array, not null.
        data = new Data[datas.length];

        for (int i = 0; i < datas.length; i++)
          data[i] = new Data(datas[i]);
      }

      dataAttempted = true;
    }

    // The cached array itself is returned, so a change made by one caller is seen by later
    // callers.
    return data;
  }


  public String getText()
  {
    return queryResponse.getText();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Private Variables
  ////////////////////////////////////////////////////////////////////////////

  private QueryResponseImpl queryResponse;
  private Data[] data = null;
  /**
   * Set to true after the first getData call, whether or not data was found.
   */
  private boolean dataAttempted = false;
}
