package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;

/**
 * A cell on a form. A cell can be a word or a column. Each word contains a 
 * single value. Each column contains a list of values.
 *
 * */
public class Cell
{ 
  /**
   * Returns the cell's data cell implementation object.
   */
  ICellImpl getDataCell() { return cell; }
  
  /**
   * Returns the form containing this cell.
   */
  public Form getForm() { return form; }
  
  /**
   * Tells whether or not this cell has a template cell.
   */
  public boolean hasTemplateCell()
  {
    return cell.hasTemplateCell();
  }
  
  /**
   * Tells whether this cell is a column. To treat a cell the same way
   * regardless of whether it is a column, you can get and set the values as a
   * string array using the getValuesAsStrings and setValuesFromStrings methods.
   */
  public boolean isColumn()
  {
    return cell.isColumn();
  }
    
  /**
   * Returns the name of the cell.
   */
  public String getName()
  {
    return cell.getName();
  }
  
  /**
   * Returns the display name of the cell.
   */
  public String getDisplayName()
  {
    return cell.getDisplayName();
  }
  
  /**
   * Returns the format type of the cell.
   */
  public FormatType getFormatType()
  {
    return cell.getFormatType();
  }
  
  /**
   * Gets or sets whether the cell is enabled.
   */
  public boolean isEnabled()
  {
    return cell.isEnabled();
  }
  
  /**
   * Gets or sets whether the cell is enabled.
   */
  public void setEnabled(boolean enabled)
  {
    cell.setEnabled(enabled);
  }
  
  /**
   * Gets or sets the entry type for the cell.
   */
  public EntryType getEntryType()
  {
    return cell.getEntryType();
  }
  
  /**
   * Gets or sets the entry type for the cell.
   */
  public void setEntryType(EntryType entryType)
  {
    cell.setEntryType(entryType);
  }
  
  /**
   * Gets or sets the current row.
   */
  public int getCurrentRow()
  {
    return cell.getCurrentRow();
  }
  
  /**
   * Gets or sets the current row.
   */
  public void setCurrentRow(int currentRow)
  {
    cell.setCurrentRow(currentRow);
  }
  
  /**
   * Gets the number of rows that will be shown at a time in a column.
   */
  public int getVisibleRowCount()
  {
    return cell.getVisibleRowCount();
  }
  
  /**
   * Returns True if the cell is published and False if is not published.
   */
  public boolean isPublished()
  {
    return cell.isPublished();
  }
  
  /**
   * Gets or sets the choice list of the cell.
   */
  public ChoiceList getChoiceList()
  {
    // The wrapper is obtained from the form rather than built here.
    return form.getChoiceListWrapper(cell.getChoiceList());
  }
  
  /**
   * Gets or sets the choice list of the cell.
   */
  public void setChoiceList(ChoiceList choiceList)
  {
    // choiceList must not be null here; unlike the two-argument overload, there is no null check.
    cell.setChoiceList(choiceList.getChoiceList());
  }
  
  /**
   * Sets the choice list of the cell and its Allow Other Values property.
   */
  public void setChoiceList(ChoiceList choiceList, boolean allowOtherValues)
  {
    // A null choice list leaves the current list in place, but the Allow Other Values flag is
    // still written.
    if (choiceList != null)
    {
      cell.setChoiceList(choiceList.getChoiceList());
    }
    cell.setAllowOtherValues(allowOtherValues);
  }
  
  /**
   * Gets the Allow Other Values property for the cell.
   */
  public boolean isAllowOtherValues()
  {
    return cell.isAllowOtherValues();
  }
  
  /**
   * Gets or sets the Allow Other Values property for the cell.
   */
  public void setAllowOtherValues(boolean allowOtherValues)
  {
    cell.setAllowOtherValues(allowOtherValues);
  }

  /**
   * The number of values contained in this cell.
   */
  public int getValueCount()
  {
    return cell.getValueCount();
  }
  
  /**
   * Gets or sets the value contained in the cell. If this cell is a word, the
   * index can be omitted.  If this cell is a column, the index variable must 
   * be used to specify the value in the column to get or set.
   *
   * exception FormException[InvalidArgument]
   */
  public Value getValue()
  {
    // A new wrapper is built on every call, so two calls give distinct Value objects for the same
    // underlying value and == between them is false.
    return new Value(cell.getValue());
  }
  
  /**
   * Gets or sets the value contained in the cell. If this cell is a word, the
   * index can be omitted.  If this cell is a column, the index variable must 
   * be used to specify the value in the column to get or set.
   *
   * exception FormException[InvalidArgument]
   * 
   *@param index 0-based index of the value in the column
   */
  public Value getValue(int index)
  {
    return new Value(cell.getValue(index));
  }
  
  /**
   * Get all the values in the cell as an array of value objects.
   */
  public Value[] getValues()
  {
    // The result has the same length and order as the implementation's array, with one fresh
    // wrapper per element.
    ValueImpl[] values = cell.getValues();
    Value[] valueWrappers = new Value[values.length];
    for (int i=0; i<values.length; i++) valueWrappers[i] = new Value(values[i]);
    return valueWrappers;
  }
  
  /**
   * Gets or sets the value contained in the cell. If this cell is a word, the
   * index can be omitted.  If this cell is a column, the index variable must 
   * be used to specify the value in the column to get or set.
   *
   * exception FormException[InvalidArgument]
   */
  public void setValue(Value value)
  {
    // value must not be null, because its implementation object is handed to the cell.
    cell.setValue(value.getValue());
  }
  
  /**
   * Gets or sets the value contained in the cell. If this cell is a word, the
   * index can be omitted.  If this cell is a column, the index variable must 
   * be used to specify the value in the column to get or set.
   *
   * exception FormException[InvalidArgument]
   * 
   *@param index 0-based index of the value in the column
   */
  public void setValue(Value value, int index)
  {
    cell.setValue(value.getValue(), index);
  }
  
  /**
   * Set all the values in the cell from an array of value objects.
   */
  public void setValues(Value[] values)
  {
    // A null array or a null element throws NullPointerException inside this loop, before
    // cell.setValues is called, so the cell is not partly updated.
    ValueImpl[] coreValues = new ValueImpl[values.length];
    for (int i=0; i<values.length; i++) coreValues[i] = values[i].getValue();
    cell.setValues(coreValues);
  }
  
  /**
   * Get the current value as a string, formatted with the cell's default
   * format style.
   *
   * exception FormException[InvalidArgument]
   */
  public String getValueAsString()
  {
    // Uses the style chosen in the constructor; pass a FormatStyle to override it.
    return cell.getValueAsString(defaultFormatStyle);
  }
  
  /**
   * Get the current value as a string, formatted with the cell's default
   * format style.
   *
   * exception FormException[InvalidArgument]
   * 
   *@param index 0-based index of the value in the column
   */
  public String getValueAsString(int index)
  {
    return cell.getValueAsString(defaultFormatStyle, index);
  }
  
  /**
   * Get all the values in the cell as a string array.
   */
  public String[] getValuesAsStrings()
  {
    return cell.getValuesAsStrings(defaultFormatStyle);
  }
  
  /**
   * Get the current value as a string, formatted with the specified format
   * style.
   *
   * exception FormException[InvalidArgument]
   */
  public String getValueAsString(FormatStyle formatStyle)
  {
    return cell.getValueAsString(formatStyle);
  }
  
  /**
   * Get the current value as a string, formatted with the specified format
   * style.
   *
   * exception FormException[InvalidArgument]
   * 
   *@param index 0-based index of the value in the column
   */
  public String getValueAsString(FormatStyle formatStyle, int index)
  {
    return cell.getValueAsString(formatStyle, index);
  }
  
  /**
   * Get all the values in the cell as a string array.
   */
  public String[] getValuesAsStrings(FormatStyle formatStyle)
  {
    return cell.getValuesAsStrings(formatStyle);
  }
  
  /**
   * Set the value in the cell using the specified string.
   *
   * exception FormException[InvalidCellValue] if the string is not of the type
   * expected by the cell
   */
  public void setValueFromString(String text)
  {
    // Parses with the same default style that getValueAsString() formats with, so text read from
    // this cell can be written back to it unchanged.
    cell.setValueFromString(text, defaultFormatStyle);
  }
  
  /**
   * Set the value in the cell using the specified string.
   *
   * exception FormException[InvalidCellValue] if the string is not of the type
   * expected by the cell
   * 
   *@param index 0-based index of the value in the column
   */
  public void setValueFromString(String text, int index)
  {
    cell.setValueFromString(text, defaultFormatStyle, index);
  }

  /**
   * Set the values in the cell using the specified strings.
   *
   * exception FormException[InvalidCellValue] if the strings are not of the type
   * expected by the cell
   */
  public void setValuesFromStrings(String[] text)
  {
    cell.setValuesFromStrings(text, defaultFormatStyle);
  }
  
  /**
   * Set the value in the cell using the specified string.
   *
   * exception FormException[InvalidCellValue] if the string is not of the type
   * expected by the cell
   */
  public void setValueFromString(String text, FormatStyle formatStyle)
  {
    cell.setValueFromString(text, formatStyle);
  }
  
  /**
   * Set the value in the cell using the specified string.
   *
   * exception FormException[InvalidCellValue] if the string is not of the type
   * expected by the cell
   * 
   *@param index 0-based index of the value in the column
   */
  public void setValueFromString(String text, FormatStyle formatStyle, int index)
  {
    cell.setValueFromString(text, formatStyle, index);
  }

  /**
   * Set the values in the cell using the specified strings.
   *
   * exception FormException[InvalidCellValue] if the strings are not of the type
   * expected by the cell
   */
  public void setValuesFromStrings(String[] text, FormatStyle formatStyle)
  {
    cell.setValuesFromStrings(text, formatStyle);
  }
  
  /**
   * Clear the value in the cell.
   *
   * exception FormException[InvalidArgument]
   */
  public void clear()
  {
    cell.clear();
  }
  
  /**
   * Clear the value in the cell.
   *
   * exception FormException[InvalidArgument]
   * 
   *@param index 0-based index of the value in the column
   */
  public void clear(int index)
  {
    cell.clear(index);
  }
  
  /**
   * Tells whether or not a cell is signed.
   */
  public boolean isSigned()
  {
    return cell.isSigned();
  }

  /**
   * Verifies the signature of a cell.
   */
  public SignatureState verifySignature()
  {
    return cell.verifySignature();
  }
  
  /**
   * Performs an auto-increment of this cell. Returns the query response, or
   * null if there is none.
   */
  public QueryResponse doAutoIncrement()
  {
    // A null response is returned as null rather than wrapped, so callers must check before using
    // it.
    QueryResponseImpl response = cell.doAutoIncrement();
    if (response != null)
    {
      return new QueryResponse(response);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Performs a look-up of this cell. Returns the query response, or null if
   * there is none.
   */
  public QueryResponse doLookup()
  {
    // As with auto-increment, a null response is passed through unwrapped.
    QueryResponseImpl response = cell.doLookup();
    if (response != null)
    {
      return new QueryResponse(response);
    }
    else
    {
      return null;
    }
  }

  /**
   * Performs a look-up of this cell. Returns the query response, or null if
   * there is none.
   * 
   *@param index 0-based index of the value in the column
   */
  public QueryResponse doLookup(int index)
  {
    // The index selects the column value to look up; a null response is passed through unwrapped.
    QueryResponseImpl response = cell.doLookup(index);
    if (response != null)
    {
      return new QueryResponse(response);
    }
    else
    {
      return null;
    }
  }

  
  ///////////////////////////////////
  // Protected members
  ///////////////////////////////////
  
  Cell(Form form, ICellImpl cell)
  {
    // The form is kept so that choice lists can be wrapped through it.
    this.form = form;
    this.cell = cell;
    // The default style is fixed here, once: cells with a template cell use FormatStyle.Cell, all
    // others use FormatStyle.General. It is not re-read later, and every overload without a
    // FormatStyle argument uses it.
    this.defaultFormatStyle = (cell.hasTemplateCell() ? FormatStyle.Cell : FormatStyle.General);
  }

  
  ///////////////////////////////////
  // Private members
  ///////////////////////////////////
  
  private Form form;
  private ICellImpl cell;
  
  private FormatStyle defaultFormatStyle;

}
