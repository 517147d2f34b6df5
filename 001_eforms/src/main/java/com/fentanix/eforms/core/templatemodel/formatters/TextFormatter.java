package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;

import java.util.Locale;

/**
 * Provides endpoint conversions for free-style text values.
 *
 * Case options:
 *    capFirstWord   the first letter of the first word is upper-cased
 *    capAllWords    the first letter of every word is upper-cased
 *    anything else  the text is left as typed
 *
 * Return characters:
 *    never          line breaks are replaced by a space
 *    anything else  line breaks are kept (FunctionSet passes "always")
 *
 * Example:
 *    new $.$TextFmt('capAllWords','always',40).
 */
public class TextFormatter extends Formatter
{
  /**
   * Constructs a default text formatter: text as typed, return characters kept, no length limit.
   */
  public TextFormatter() {
    this(null, null, 0);
  }


  /**
   * Constructs a text formatter.
   * @param caseOption The case conversion to apply, e.g. capFirstWord or capAllWords.
   * @param allowReturnCharacters Whether return characters are kept: always or never.
   * @param maximumChars The maximum number of characters; 0 or a negative value means no limit.
   */
  public TextFormatter(String caseOption, String allowReturnCharacters, int maximumChars)
  {
    super(FormatType.Text, ValueType.String);
    this.caseOption = assertDefault(caseOption, null);
    this.allowReturnCharacters = assertDefault(allowReturnCharacters, null);
    // The renderers treat 0 as "no limit" and write a max-length for anything else, so the -1
    // that FunctionSet passes is stored as 0.
    this.maximumCharacters = (maximumChars > 0) ? maximumChars : 0;
  }


  /**
   * Gets the maximum number of characters.
   * @return The maximum number of characters, or 0 when the length is not limited.
   */
  public int getMaximumCharacters() {
    return maximumCharacters;
  }


  /**
   * Gets the JavaScript representation of this formatter.
   * @return The JavaScript format string.
   */
  public String toJavaScript()
  {
    com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();

    sb.append("new $.$TextFmt(");
    sb.append(JSWriter.toJavaScript(caseOption) + ",");
    sb.append(JSWriter.toJavaScript(allowReturnCharacters) + ",");
    sb.append(JSWriter.toJavaScript(maximumCharacters));
    sb.append(")");

    return sb.toString();
  }


  /**
   * Formats a text value: applies the return-character policy, the case option and the length
   * limit, in that order.
   * @param value The value to format.
   * @return Returns the formatted value.
   */
  public ValueImpl format(ValueImpl value)
  {
    // Null passes through unformatted.
    if (value.isNull())
      return value;

    String s = value.asString();

    // Line breaks are removed first, so they do not count against the length limit.
    if (!isReturnCharactersAllowed())
      s = removeReturnCharacters(s);

    s = applyCaseOption(s);

    // 0 means no limit.
    if ((maximumCharacters > 0) && (s.length() > maximumCharacters))
      s = s.substring(0, maximumCharacters);

    return new ValueImpl(s);
  }

  /**
   * Parses a text value.  Any value is accepted and returned as its string form.
   * @param value The value to parse.
   * @return Returns the string value.
   */
  public ValueImpl parse(ValueImpl value)
  {
    if (value.isNull() || value.isString())
      return value;

    // Other types are converted through their own formatters.
    return new ValueImpl(value.asString());
  }


  //--------------------------------------------------------------------------

  /**
   * Determines whether return characters are kept.  Only "never" (or "false") drops them; a
   * missing policy keeps the text as typed.
   * @return true if return characters are kept.
   */
  private boolean isReturnCharactersAllowed()
  {
    if ("never".equalsIgnoreCase(allowReturnCharacters) || "false".equalsIgnoreCase(allowReturnCharacters))
      return false;
    return true;
  }

  /**
   * Replaces each line break (CR LF, CR or LF) with a single space.
   * @param text The text to clean.
   * @return The text without return characters.
   */
  private String removeReturnCharacters(String text)
  {
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\r')
      {
        // CR LF is one line break.
        if ((i + 1 < text.length()) && (text.charAt(i + 1) == '\n'))
          i++;
        sb.append(' ');
      }
      else if (c == '\n')
        sb.append(' ');
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Applies the case option to a text.  The comparison ignores case; an unknown or missing option
   * leaves the text as typed.
   * @param text The text to convert.
   * @return The converted text.
   */
  private String applyCaseOption(String text)
  {
    Locale locale = UserContext.getLocale();

    if ("capFirstWord".equalsIgnoreCase(caseOption))
      return capitalizeWords(text, locale, false);
    if ("capAllWords".equalsIgnoreCase(caseOption))
      return capitalizeWords(text, locale, true);

    return text;
  }

  /**
   * Upper-cases the first character of the first word, or of every word.  Words are separated by
   * white space; the other characters are left as typed, so "mcDonald's farm" gives
   * "McDonald's farm" (first word) or "McDonald's Farm" (all words).
   * @param text The text to convert.
   * @param locale The locale used for the case conversion.
   * @param allWords true to capitalize every word, false for the first word only.
   * @return The converted text.
   */
  private String capitalizeWords(String text, Locale locale, boolean allWords)
  {
    StringBuffer sb = new StringBuffer(text.length());
    boolean atWordStart = true;
    boolean done = false;

    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (Character.isWhitespace(c))
      {
        atWordStart = true;
        sb.append(c);
      }
      else if (atWordStart && !done)
      {
        // Converted as a string, so the locale rules apply (e.g. the Turkish dotted i).
        sb.append(text.substring(i, i + 1).toUpperCase(locale));
        atWordStart = false;
        done = !allWords;
      }
      else
      {
        atWordStart = false;
        sb.append(c);
      }
    }
    return sb.toString();
  }


  //--------------------------------------------------------------------------

  private String caseOption;
  private String allowReturnCharacters;
  private int maximumCharacters;
}
