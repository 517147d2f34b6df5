package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;

/**
 * Provides endpoint conversions for Boolean values.
 */
public class BooleanFormatter extends Formatter
{
  /**
   * Constructs a default Boolean formatter.
   */
  public BooleanFormatter() {
    this(null);
  }


  /**
   * Constructs a Boolean formatter.
   * @param displayType The Boolean display type to use.
   */
  public BooleanFormatter(String displayType)
  {
    super(FormatType.Boolean, ValueType.Boolean);
    this.displayType = assertDefault(displayType, "truefalse");
  }


  /**
   * Gets the Boolean display type.
   * @return The Boolean display type.
   */
  public String getDisplayType() {
    return displayType;
  }


  /**
   * Gets the JavaScript representation of this formatter.
   * @return The JavaScript format string.
   */
  public String toJavaScript()
  {
    com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();

    sb.append("new $.$BooleanFmt(");
    // The client-side formatter receives only the display type, so format choices made here must
    // match it.
    sb.append(JSWriter.toJavaScript(displayType));
    sb.append(")");

    return sb.toString();
  }


  /**
   * Formats a Boolean value for the current locale.
   * @param value The Boolean value to format.
   * @return The formatted value.
   */
  public ValueImpl format(ValueImpl value)
  {
    // Null passes through unformatted.
    if (value.isNull())
      return value;

    boolean b = value.asBoolean();
    Localization localization = UserContext.getLocalization();

    // The comparison is exact and case-sensitive. Any other display type, including "truefalse",
    // falls through to the true/false strings.
    if ("yesno".equals(displayType))
      return new ValueImpl(b ? localization.getYesString() : localization.getNoString());

    if ("onoff".equals(displayType))
      return new ValueImpl(b ? localization.getOnString() : localization.getOffString());

    return new ValueImpl(b ? localization.getTrueString() : localization.getFalseString());
  }

  /**
   * Parses a Boolean string for the current locale.
   * @param value The string value to parse.
   * @return The parsed value.
   */
  public ValueImpl parse(ValueImpl value)
  {
    // Null and Boolean values are returned unchanged. Number-equivalent values map by non-zero,
    // e.g. 0 gives false and 2 gives true.
    if (value.isNull() || value.isBoolean())
    {
      return value;
    }
    else if (value.isNumberEquivalent())
    {
      return new ValueImpl(value.asNumber() != 0);
    }
    else if (value.isString())
    {
      // findString compares ignoring case, so localized strings match in any case. True strings
      // are checked first, so a string in both lists parses as true.
      String lowerText = value.asString().toLowerCase();
      Localization localization = UserContext.getLocalization();
      if (findString(lowerText, localization.getTrueStrings()))
        return new ValueImpl(true);
      if (findString(lowerText, localization.getFalseStrings()))
        return new ValueImpl(false);
    }

    // Reached for strings in neither list and for any other value type.
    throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getBooleanCastErrorMessage());
  }


  //--------------------------------------------------------------------------

  /**
   * Determines whether a string appears in a list.
   * @param s The string to search for.
   * @param list The list of strings to search.
   * @return true if the string was found in the list, or false otherwise.
   */
  private boolean findString(String s, String[] list)
  {
    for (int i = 0; i < list.length; i++)
    {
      if (list[i].equalsIgnoreCase(s))
        return true;
    }
    return false;
  }


  //--------------------------------------------------------------------------

  private String displayType;
}
