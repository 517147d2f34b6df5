package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;

import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Represents entry data in the form of cells and values.
 */
public class Data
{
  /**
   * Creates an empty data.
   */
  public Data()
  {
	data = PlatformImpl.getCurrent().getFactory().createData();
  }

  /**
   * Creates a data from the specified Xml representation.
   */
  public Data(String xml)
  {
	data = PlatformImpl.getCurrent().getFactory().createData(xml);
  }

  /**
   * Creates a data from the specified data stream.
   */
  public Data(InputStream input)
  {
	data = PlatformImpl.getCurrent().getFactory().createData(input);
  }

  /**
   * Creates a data from an HTTP request.
   * @param request
   * @param template template to use to parse the request
   */
  public static Data fromRequest(HttpServletRequest request, Template template)
  {
	// template must not be null, because its implementation object is handed to DataImpl.
	return new Data(DataImpl.fromRequest(request, template.getTemplate()));
  }

  /**
   * Creates a data from an HTTP request.
   * @param request
   * @param fileName file name for the template
   */
  public static Data fromRequest(HttpServletRequest request, String fileName)
  {
	return new Data(DataImpl.fromRequest(request, fileName));
  }

  /**
   * Creates data from a URL-encoded HTTP request, parsed using the specified
   * template.
   */
  public static Data fromUrlEncodedRequest(HttpServletRequest request, Template template,
										   String valueParm)
  {
	return new Data(DataImpl.fromUrlEncodedRequest(request, template.getTemplate(),
												   valueParm));
  }

  /**
   * Gets an array of the cells in the data.
   */
  public String[] getCellNames()
  {
	return data.getCellNames();
  }

  /**
   * Verifies that a cell is part of the data.
   */
  public boolean hasCell(String cellName)
  {
	return data.hasCell(cellName);
  }

  /**
   * Verifies whether the cell is a column cell or word cell.
   * 
   * exception FormException[CellNotFound]
   */
  public boolean isColumn(String cellName)
  {
	return data.isColumn(cellName);
  }

  /**
   * Returns the first value contained in a cell.
   * 
   * exception FormException[CellNotFound]
   */
  public Value findValue(String cellName)
  {
	return getValueWrapper(data.findValue(cellName));
  }

  /**
   * Returns an array of value objects for a cell.
   * 
   * exception FormException[CellNotFound]
   */
  public Value[] findValues(String cellName)
  {
	return getValueWrappers(data.findValues(cellName));
  }

  /**
   * Gets a single value object for a word cell.
   */
  public Value getValue(String cellName)
  {
	return getValueWrapper(data.getValue(cellName));
  }

  /**
   * Gets an array of value objects for a column cell.
   */
  public Value[] getValues(String cellName)
  {
	return getValueWrappers(data.getValues(cellName));
  }

  /**
   * Sets the value for a word cell.
   */
  public void setValue(String cellName, Value value)
  {
	data.setValue(cellName, value.getValue());
  }

  /**
   * Sets an array of value objects for a column cell.
   */
  public void setValues(String cellName, Value[] values)
  {
	data.setValues(cellName, getCoreValues(values));
  }

  /**
   * Appends a value to a cell.
   */
  public void appendValue(String cellName, Value value)
  {
	data.appendValue(cellName, value.getValue());
  }

  /**
   * Removes a cell from the data.
   */
  public void remove(String cellName)
  {
	data.remove(cellName);
  }

  /**
   * Returns a string representing the data in Xml.
   */
  public String getXml()
  {
	return data.getXml();
  }

  /**
   * Returns an Xml document representing the data.
   */
  public Document getDom()
  {
	return data.getDom();
  }

  /////////////////////////////////////////////////////////////////
  // Protected members
  /////////////////////////////////////////////////////////////////

  IDataImpl getData()
  {
	return data;
  }

  /**
   * Starts with an empty cache, so a value already wrapped by another Data over the same
   * implementation gets a different wrapper here.
   */
  Data(IDataImpl data)
  {
	this.data = data;
  }

  /////////////////////////////////////////////////////////////////
  // Private members
  /////////////////////////////////////////////////////////////////

  // Reuses one wrapper per underlying value.
  private Value getValueWrapper(ValueImpl valueImpl)
  {
	Value value = null;
	if (valueImpl != null)
	{
	  // Repeat lookups of the same underlying value return the same Value object, so identity
	  // holds across findValue, getValue and the array methods.
	  value = (Value) hash.get(valueImpl);
	  if (value == null)
	  {
		value = new Value(valueImpl);
		hash.put(valueImpl, value);
	  }
	}
	return value;
  }

  private Value[] getValueWrappers(ValueImpl[] valueImpls)
  {
	// A null array from the implementation comes back as null, not as an empty array, and a null
	// element becomes a null wrapper.
	Value[] values = null;
	if (valueImpls != null)
	{
	  values = new Value[valueImpls.length];
	  for (int i = 0; i < valueImpls.length; i++)
	  {
		values[i] = getValueWrapper(valueImpls[i]);
	  }
	}
	return values;
  }

  private ValueImpl[] getCoreValues(Value[] values)
  {
	// A null array or a null element throws NullPointerException before data.setValues runs, so
	// the data is left unchanged.
	ValueImpl[] valueImpls = new ValueImpl[values.length];
	for (int i = 0; i < values.length; i++)
	{
	  valueImpls[i] = values[i].getValue();
	}
	return valueImpls;
  }

  /**
   * Package-private, so other API classes can read it directly as well as through getData().
   */
  IDataImpl data;
  /**
   * Maps each ValueImpl to its Value wrapper. Nothing in this class removes entries, so the table
   * keeps every value wrapped over the life of this object.
   */
  private Hashtable hash = new Hashtable();
}
