package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Provides endpoint conversions for character-based values.
 */
public class CharacterFormatter extends Formatter
{
  /**
   * Constructs a default character formatter.
   */
  public CharacterFormatter() {
    this(null, null, null);
  }


  /**
   * Constructs a character formatter.
   * @param formatString The format string to apply.
   * @param defaultString The string to use for the output mask.
   * @param matchFrom The direction to match from: left or right.
   */
  public CharacterFormatter(String formatString, String defaultString, String matchFrom)
  {
    super(FormatType.Character, ValueType.String);
    this.formatString = assertDefault(formatString, "");
    this.defaultString = assertDefault(defaultString, null);
    // matchFrom is normalized to "True" (left to right) or "False" (right to left). Null or
    // unknown values give "True".
    if ("right".equalsIgnoreCase(matchFrom) || "False".equalsIgnoreCase(matchFrom))
      this.matchFrom = "False";
    else if ("left".equalsIgnoreCase(matchFrom) || "True".equalsIgnoreCase(matchFrom))
      this.matchFrom = "True";
    else
      this.matchFrom = "True";
    // parseFormat reads formatString, so it must run after that field is set.
    parseFormat();
  }


  /**
   * Gets the format string.
   * @return The format string.
   */
  public String getFormatString() {
    return formatString;
  }

  /**
   * Gets the format mask.
   * @return The format mask.
   */
  public String getDefaultString() {
    return defaultString;
  }

  /**
   * Gets the matchFrom direction.
   * @return The matchFrom direction.
   */
  public String getMatchFrom() {
    return matchFrom;
  }


  /**
   * Gets the JavaScript representation of this formatter.
   * @return The JavaScript format string.
   */
  public String toJavaScript()
  {
    com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();

    sb.append("new $.$CharacterFmt(");
    sb.append(JSWriter.toJavaScript(formatString) + ",");
    sb.append(JSWriter.toJavaScript(defaultString) + ",");
    sb.append(JSWriter.toJavaScript(matchFrom));
    sb.append(")");

    return sb.toString();
  }


  /**
   * Formats a character input.  This function, while defined in the
   * formatter interface, is not supported for character-based formatters.
   * @param value The value to format.
   * @return Returns the formatted value.
   */
  public ValueImpl format(ValueImpl value) {
    return value;
  }

  /**
   * Parses a character string to format it for accreditation in a data type.
   * @param value The value to format.
   * @return Returns the formatted value.
   */
  public ValueImpl parse(ValueImpl value)
  {
    if (value.isNull())
      return value;

    //Parse the value.
    if (value.isString() || value.isNumber())
      return new ValueImpl(applyFormats(value.asString()));
    else
      throw new FormException(FormExceptionType.InvalidCast, getMessageString());
  }


  //--------------------------------------------------------------------------

  /**
   * Applies all of the formats in a format string until one yields a result.
   * This allows multiple format strings to be specified for any one
   * character formatter.
   * @param text The text value to parse.
   * @return The resulting string.
   */
  private String applyFormats(String text)
  {
    String s = "";
    int i = 0;
    // Tries each ;-separated format group in order and stops at the first non-empty result.
    // defaultString is split on ';' the same way, so default i pairs with group i, and missing
    // defaults become empty.
    while ((i < format.size()) && (s.length() <= 0))
    {
      int[] group = (int[])format.get(i);

      String defStr = "";
      if (defaultString != null)
      {
        String[] defaults = defaultString.split(";");
        if (i < defaults.length)
          defStr = defaults[i];
      }

      s = applyFormat(text, group, defStr);
      i++;
    }
    // Also thrown for empty text, since applyFormat returns "" for it.
    if (s.length() <= 0)
      throw new FormException(FormExceptionType.InvalidCast, getMessageString());
    return s;
  }

  /**
   * Applies a token-based format to a set of text and optional default string.
   * This method basically matches the format string to the text string,
   * iterating over both from a specified direction.  If the text string
   * contains remaining chars before the format string is met, an empty string
   * is returned.  Any format symbol can be matched to the forward direction
   * if the text runs out before the format does.  Literals from the format
   * string are always copied into the output; a matching character in the
   * source text is consumed if present.
   * @param text The source text to match against.
   * @param format The format to apply to the source text.
   * @param defStr The default notation string to use to match up with the
   * format string if the source text runs out before the formatstring.
   * @return Returns the formatted value.
   */
  private String applyFormat(String text, int[] format, String defStr)
  {
    //If no text is being parsed, it can never match up with the format,
    //so there's no way it can match up to the output string either.
    if (text.length() == 0)
      return "";

    StringBuffer sb = new StringBuffer();

    // getString reads and advances these cursor fields, so they are reset on every call.
    moveDir = 1;
    fmtp = 0;
    int fmtLim = format.length;
    srcp = 0;
    srclim = text.length();
    // For right-to-left matching, both cursors start at the last index and step by -1 until they
    // reach -1. The output is built reversed and flipped at the end.
    if ("False".equalsIgnoreCase(matchFrom))
    {
      moveDir = -1;
      fmtp = format.length-1;
      fmtLim = -1;
      srcp = text.length()-1;
      srclim = -1;
    }

    int lastTok = litTok;
    while (fmtp != fmtLim)
    {
      int curTok = format[fmtp];
      // A token keeps its kind in the high byte and its value in the low byte. Literal 'A' is
      // 0x0041, giving litTok with value 0x41. setOpenTok plus set 2 is 0x0602, giving kind 0x0600
      // with value 2.
      int tokType = curTok & 0xff00;
      int tokVal = curTok & 0xff;

      // isNew is true only at the first token of a run of the same kind. getString receives it as
      // isFirst, which lets a leading space be skipped.
      boolean isNew = (lastTok != tokType);

      switch (tokType)
      {
        case litTok:
        {
          //Copy the literal, consuming a matching source character if present.
          sb.append(Character.toString((char)tokVal));
          // The returned text is discarded. The literal was already emitted, so this only consumes
          // a matching source character.
          getString(text, defStr, Character.toString((char)tokVal), false, true);
          break;
        }
        case numberTok:
        {
          //Get a string of numbers.
          String s = getString(text, defStr, "0123456789", false, isNew);
          if (s.length() == 0) return "";
          sb.append(s);
          break;
        }
        case upperTok:
        {
          //Get a string of upper-case letters.
          String s = getString(text, defStr, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqurstuvwxyz", false, isNew);
          if (s.length() == 0) return "";
          sb.append(s.toUpperCase());
          break;
        }
        case alphaTok:
        {
          //Get a string of letters.
          String s = getString(text, defStr, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqurstuvwxyz", false, isNew);
          if (s.length() == 0) return "";
          sb.append(s);
          break;
        }
        case anyTok:
        {
          //Get any char in the string.
          String s = getString(text, defStr, "", true, isNew);
          if (s.length() == 0) return "";
          sb.append(s);
          break;
        }
        case setOpenTok:
        {
          //Determine if we match single or multiple sets of characters.
          String s = (String)setList.get(tokVal);
          // A set without a space lets getString skip a leading space before matching. A set
          // containing a space passes false, so a space is matched as data.
          boolean multiples = (s.indexOf(" ") == -1);

          //Get a string of matching characters.
          s = getString(text, defStr, s, false, multiples);
          // An empty result fails this whole group, and applyFormats moves on to the next one.
          if (s.length() == 0) return "";
          sb.append(s);
          break;
        }
      }

      lastTok = tokType;
      fmtp += moveDir;
    }

    //Eat up any remaining characters in the input.
    while (!getString(text, "", "", false, true).equals("")) {}

    //If there are more chars in the source, the match fails.
    if (srcp != srclim) return "";

    //Undo the MatchFrom mechanism for "False" option.
    if ("False".equalsIgnoreCase(matchFrom))
      sb = sb.reverse();

    return sb.toString();
  }

  /**
   * Returns the next char that matches in one of the specified character sets.
   * Also returns a default string character to use in the case that the input
   * string runs out of characters.
   * @param text The text field to search for a matching string.
   * @param defStr The set of characters to use as a default in the case that
   * the input string runs out of characters to parse.
   * @param charSet The character set to use for a matching string.
   * @param isGetAny Will return any character that exists in the string.
   * @param isFirst The character to return is the first to match in the set.
   * @return The character to return, in the set specified by charSet.
   */
  private String getString(String text, String defStr, String charSet, boolean isGetAny, boolean isFirst)
  {
    //The last character found in the input string.
    char lastInChar = ' ';
    // The loop repeats only to skip spaces. When isFirst is set and the current source char is an
    // unmatched space, the cursor steps past it and retries.
    while (true)
    {
      //Ensure the source is readable.
      if ((srcp != srclim))
      {
        lastInChar = text.charAt(srcp);
        int inc = charSet.indexOf(lastInChar);
        // The second lookup with the lower-cased char lets an upper-case source char match a
        // lower-case set.
        if (inc == -1)
          inc = charSet.indexOf(Character.toString(lastInChar).toLowerCase());

        //From anything, use these characters if found.
        if (isGetAny)
        {
          // Any-char mode takes whatever comes next without checking the set.
          srcp += moveDir;
          return Character.toString(lastInChar);
        }
        //From the input string, use these characters if found.
        else if (inc != -1)
        {
          srcp += moveDir;
          // Returns the set's character, not the source one.
          return Character.toString(charSet.charAt(inc));
        }
      }

      //Otherwise, if it's a character that's not in the set, use the
      //corresponding default character if available.
      if ((defStr.length() > 0) && (fmtp < defStr.length()) && (fmtp >= 0))
      {
        // Defaults are indexed by fmtp, the position in the format group rather than in the
        // source. The default is returned without advancing the source, even when an unmatched
        // source char is present.
        return Character.toString(defStr.charAt(fmtp));
      }

      //If the character to return is a space, and the string hasn't reached
      //it's end, incrementing and searching again will result in the returned
      //string having a trailing space eaten up.
      if ((srcp == srclim) || !isFirst || (lastInChar != ' '))
        break;
      srcp += moveDir;
    }

    //No matching characters are available to return from the input or the
    //format strings.
    return "";
  }


  //--------------------------------------------------------------------------

  /**
   * Start to parse a format string into more useable data.
   */
  public void parseFormat()
  {
    // Set indexes are shared by all groups, since a setOpenTok token stores an index into this
    // list.
    setList = new ArrayList();
    index = 0;
    ArrayList totalFormat = new ArrayList();
    // The do-while means an empty format string still yields one empty group.
    do
    {
      totalFormat.add(parseGroup());
    } while (index < formatString.length());
    this.format = totalFormat;
  }

  /**
   * Parses a group within a format string, where a semicolon marks the end
   * of a group.
   * @return The group contained in the brackets.
   */
  public int[] parseGroup()
  {
    ArrayList group = new ArrayList(formatString.length());
    int gpp = 0;
    boolean groupDone = false;
    while ((groupDone == false) && hasMoreChars())
    {
      char rchar = nextChar();
      // Each format char maps to tokens. \x is literal x, ; or } ends the group, ? is any char, a
      // is alpha, A is upper, # is digit, <..> is a set and {..} a nested group. Digits repeat the
      // previous token, so a literal digit needs a backslash; anything else is a literal.
      switch (rchar)
      {
        //---Double byte constructs---
        case '\\':
          //An escaped literal.
          group.add(gpp, new Integer(nextChar()));
          gpp++;
          break;

        //---Format termination---
        case ';':
        // Both chars end the current group. For a group opened by '{', the recursive parseGroup
        // returns to addGroup here.
        case '}':
          groupDone = true;
          break;

        //---Sets---
        case '?':
          //Any char.
          group.add(gpp, new Integer(anyTok)); gpp++;
          break;
        case 'a':
          //Alpha char.
          group.add(gpp, new Integer(alphaTok)); gpp++;
          break;
        case 'A':
          //Uppercase char.
          group.add(gpp, new Integer(upperTok)); gpp++;
          break;
        case '#':
          //Number chars.
          group.add(gpp, new Integer(numberTok)); gpp++;
          break;

        //---Groups---
        case '<':
          //Get the set number, and repeat if necessary.
          int setIndex = addSet();
          // A count after the set repeats its token, e.g. <0-9>3 adds three tokens for the same
          // set.
          int setRepeats = getRepeat();
          for (int j = 0; j < setRepeats; j++)
          {
            group.add(gpp, new Integer(setOpenTok + setIndex));
            gpp++;
          }
          break;
        case '{':
          // Nested tokens are inlined, so the result stays flat: {#a}2 gives #, a, #, a.
          int[] groupToken = addGroup();
          int groupRepeats = getRepeat();
          for (int j = 0; j < groupRepeats; j++)
          {
            for (int i = 0; i < groupToken.length; i++)
            {
              group.add(gpp, new Integer(groupToken[i]));
              gpp++;
            }
          }
          break;

        //---Literal and multi repeat operator---
        default:
          //A number repeats the previous token; anything else is a literal.
          if (Character.isDigit(rchar))
          {
            // The count is the total, not the extra copies. #3 gives three number tokens and #1
            // adds nothing.
            Integer I = (Integer)group.get(gpp-1);
            String srpt = rchar + "";
            // Consumes all following digits, so #12 repeats to 12.
            for (int i = index; (i < formatString.length()) && Character.isDigit(formatString.charAt(i)); i++)
              srpt += nextChar();
            int rpt = Integer.parseInt(srpt);

            for (int i = 1; i < rpt; i++)
            {
              group.add(gpp, I);
              gpp++;
            }
          }
          else
          {
            //Use literal.
            group.add(gpp, new Integer(rchar));
            gpp++;
          }
          break;
      }
    }

    int[] response = new int[group.size()];
    for (int i = 0; i < group.size(); i++)
      response[i] = ((Integer)group.get(i)).intValue();
    return response;
  }

  /**
   * Checks if there are any characters left to parse.
   * @return If the parser can "read" a character.
   */
  private boolean hasMoreChars() {
    return (index < formatString.length());
  }

  /**
   * Returns the character at the current parsing index, and increments
   * the index by one.
   * @return The character at the end of the index.
   */
  private char nextChar() {
    return formatString.charAt(index++);
  }

  /**
   * Generates a string array of values contained within <> symbols.  The
   * set refers to the order in which the sets were added.
   * @return The set that was added.
   */
  private int addSet()
  {
    StringBuffer sb = new StringBuffer();
    boolean setDone = false;
    while (hasMoreChars() && (setDone == false))
    {
      char c1 = nextChar();
      if (c1 == '>')
        setDone = true;
      else
      {
        // Each entry is a single char or an inclusive range, e.g. <a-c> gives "abc".
        char c2 = nextChar();
        switch (c2)
        {
          case '>':
            //Single character.
            c2 = c1;
            setDone = true;
            break;
          case '-':
            //Sequence character.
            c2 = nextChar();
            break;
          default:
            //Literal character in set, set is still open.
            c2 = c1;
            // Steps back so the second char is read again as the start of the next entry.
            index--;
            break;
        }

        //Pull characters from the start char to the end char.
        for (int i = c1; i <= c2; i++)
          sb.append((char)i);
      }
    }
    setList.add(sb.toString());
    return setList.size()-1;
  }

  /**
   * Gets a repetition integer.
   * @return The repeat value, at least 1.
   */
  private int getRepeat()
  {
    // Reads digits without consuming the next non-digit. No digits, or 0, gives 1.
    int repeat = 0;
    boolean hasValue = true;
    while (hasValue && hasMoreChars())
    {
      char nextChar = formatString.charAt(index);
      hasValue = Character.isDigit(nextChar);
      if (hasValue)
      {
        repeat *= 10;
        repeat += Integer.parseInt(Character.toString(nextChar));
        index++;
      }
    }
    if (repeat == 0) repeat = 1;
    return repeat;
  }

  /**
   * Creates a new group token.
   * @return The group contained in the brackets.
   */
  private int[] addGroup() {
    return parseGroup();
  }


  /**
   * Gets the full error message.
   */
  private String getMessageString()
  {
    //Format the message.
    return MessageFormat.format(getErrorMessage(), new String[] { formatString });
  }

  /**
   * {0} is filled with formatString by getMessageString.
   */
  public static String getErrorMessage()
  {
    //Get the final message.
    return UserContext.getString("ValueImpl.getStringCastErrorMessage.invalidCharacterFormat",
        "That value does not match the required format \"{0}\"");
  }


  //--------------------------------------------------------------------------

  private String formatString;
  private String defaultString;
  private String matchFrom;
  private ArrayList format;
  private ArrayList setList;
  private int index;
  private int moveDir;
  private int fmtp;
  private int srcp;
  private int srclim;

  /**
   * Kinds live in the high byte, so the low byte can hold a literal char or a set index.
   */
  private static final int litTok           = 0x0000;
  private static final int numberTok        = 0x0100;
  private static final int upperTok         = 0x0200;
  private static final int alphaTok         = 0x0300;
  private static final int anyTok           = 0x0400;
  private static final int escapeTok        = 0x0500;
  private static final int setOpenTok       = 0x0600;
  private static final int setCloseTok      = 0x0700;
  private static final int groupOpenTok     = 0x0800;
  private static final int groupCloseTok    = 0x0900;
  private static final int partSeparatorTok = 0x0A00;
}
