package com.fentanix.eforms.core.templatemodel.calculations.tokens;

import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.utilities.StringUtils;
import java.util.Arrays;

/**
 * Represents a reference to a template cell.
 */
public class TemplateCellToken extends CalculationToken
{
  /**
   * Constructs a template cell reference token.
   * @param parent The parent template object.
   */
  public TemplateCellToken(TemplateObject parent) {
    super(parent);
  }


  /**
   * Initializes the template cell reference token.
   * @param name The name of the template cell.
   * @param escapeSqlQuotes true if quotes should be escaped, or false
   * otherwise.
   */
  public void initialize(String name, boolean escapeSqlQuotes)
  {
    this.name = name;
    this.escapeSqlQuotes = escapeSqlQuotes;
  }


  /**
   * Gets the template cell being referenced.
   * @return The template cell being referenced.
   */
  public TemplateCell getTemplateCell() {
    // The name is looked up in the parent template each time; nothing is resolved when initialize
    // runs.
    return getParentTemplate().getCells().find(name);
  }

  /**
   * Determines if this reference is used as a reference.
   * @return true if this reference is used as a reference, or false otherwise.
   */
  public boolean isReference() {
    return reference;
  }

  /**
   * Sets the reference flag on this token.
   * @param reference true if this reference is used as a reference, or false
   * otherwise.
   */
  public void setReference(boolean reference) {
    this.reference = reference;
  }

  /**
   * Determines if trailing NULL values in a column are skipped.
   * @return true if trailing NULL values in a column are skipped, or false
   * otherwise.
   */
  public boolean isLoop() {
    return loop;
  }

  /**
   * Sets the loop flag on this token.
   * @param loop true if trailing NULL values in a column are skipped, or
   * false otherwise.
   */
  public void setLoop(boolean loop) {
    this.loop = loop;
  }

  /**
   * Determines if quotes should be escaped to support SQL queries.
   * @return true if quotes should be escaped, or false otherwise.
   */
  public boolean isEscapeSqlQuotes() {
    return escapeSqlQuotes;
  }

  /**
   * Sets the escape quotes flag.
   * @param escapeSqlQuotes true if quotes should be escaped, or false
   * otherwise.
   */
  public void setEscapeSqlQuotes(boolean escapeSqlQuotes) {
    this.escapeSqlQuotes = escapeSqlQuotes;
  }


  /**
   * Evaluates this token against a form.
   * @param form The current form.
   * @param row The current row in row-based calculations, or -1 otherwise.
   */
  public ValueImpl evaluate(FormImpl form, int row)
  {
    //If this is a reference, simply return the cell's name.
    if (reference)
      return new ValueImpl(name);

    //Get the form's copy of the cell.
    CellImpl cell = (CellImpl)form.getCells().get(name);

    // A row index gives a single element unless this token is atOnce. In that case the whole
    // column is returned even in row-based calculations.
    if (cell.isColumn())
    {
      //For a single row, return that row's value.
      if ((row != CellImpl.AllRows) && !atOnce)
        return escapeSql(cell.getValue(row));

      //Otherwise, return a list of values.
      ValueImpl[] values = cell.getValues();
      int len = values.length;
      // With loop set, len stops after the last non-null element, e.g. [a, b, null] gives 2, and
      // it bounds the escaping loop below. An all-null column keeps its full length.
      if (loop)
      {
        for (int i = values.length - 1; i >= 0; i--)
        {
          if (!values[i].isNull())
          {
            len = i+1;
            break;
          }
        }
      }
      // Escaped values replace entries in the values array in place.
      for (int i = 0; i < len; i++)
        values[i] = escapeSql(values[i]);
      if (len < values.length)
        values = Arrays.copyOf(values, len);
      return new ValueImpl(values, false);
    }

    //For scalars, return the cell's value.
    return escapeSql(cell.getValue());
  }


  //--------------------------------------------------------------------------

  /**
   * Escapes SQL quotes in a string value.
   * @param value The value to be escaped.
   * @return The escaped value.
   */
  private ValueImpl escapeSql(ValueImpl value)
  {
    // Only string and signature values are escaped, and each single quote is doubled, e.g. it's
    // becomes it''s. Other types pass through unchanged.
    if (escapeSqlQuotes && (value.isString() || value.isSignature()))
    {
      String s = value.asString();
      s = StringUtils.replace(s, "'", "''");
      return new ValueImpl(s);
    }
    return value;
  }


  //--------------------------------------------------------------------------

  /// The name of the template cell.
  private String name;

  /// Indicates if this reference is used as a reference.
  private boolean reference = false;

  /// Indicates if trailing NULL values in a column are skipped.
  private boolean loop = false;

  /// Indicates if quotes should be escaped to support SQL queries.
  private boolean escapeSqlQuotes = false;
}
