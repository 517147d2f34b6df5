package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Formats times.
 * 
 * Time Tokens:
 *    H         the hour on a 12-hour clock (1-12)
 *    HH        the zero-padded hour on a 12-hour clock (01-12)
 *    H24       the hour on a 24-hour clock (0-23)
 *    HH24      the zero-padded hour on a 24-hour clock (00-23)
 *    M         the minutes
 *    MM        the zero-padded minutes
 *    SS        the zero-padded seconds
 *    Military  the zero-padded 24-hour hour and minutes, without a separator (e.g. 1430)
 *    AM        the localized AM or PM string
 *    Delimiters  . : and space
 *    
 * Example:
 *    new $.$TimeFmt("HH:MM AM").
 */
public class TimeFormatter extends Formatter
{
   //
   // Delimiters
   //
   
   static public final String Delimiters = ".: ";

   //
   // Time Tokens
   //
   
   /** Tokens[j - 1] holds the tokens of length j. */
   private static final String[][] Tokens =
   {
      { "H", "M" },
      { "HH", "MM", "SS", "AM" },
      { "H24" },
      { "HH24" },
      { },
      { },
      { },
      { "Military" },
   };

   //
   //
   //
   
   /** The format string. */
   private String formatString;

   /** Tokens for format string. */
   private String[] formatTokens;

   //
   // Constructors
   //
   
   /**
    * Default constructor.
    */
   public TimeFormatter()
   {
      this(null);
   }

   /**
    * Constructor.
    * @param formatString Time format string (or null)
    */
   public TimeFormatter(String formatString)
   {
      super(FormatType.Time, ValueType.Time);

      this.formatString = assertDefault(formatString, null);

      // Parse tokens
      parseFormat();
   }

   //
   // Formatter methods
   //

   public String toJavaScript()
   {
      com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
      sb.append("new $.$TimeFmt(");
      sb.append(JSWriter.toJavaScript(formatString));
      sb.append(")");

      return sb.toString();
   }

   /**
    * Formats a value using this formatter.
    * @param value The value to format.
    * @return The formatted value.
    * @exception FormException
    *    An error occurred. The <i>value</i> parameter's time cast failed.
    */
   public ValueImpl format(ValueImpl value)
   {
      if ( value.isNull() )
         return value;

      // Format value
      return formatTimeString(value.asTime());
   }

   /**
    * Parses a string into the value, using this formatter.
    * @param value The string value to parse.
    * @return The parsed value.
    * @exception FormException
    *    An error occurred. The <i>value</i> parameter's string could not be read as a time.
    */
   public ValueImpl parse(ValueImpl value)
   {
      if ( value.isNull() || value.isTime() )
         return value;

      // Date-Time casts to Time using only the time portion
      if ( value.isDateTime() )
      {
         // The date portion is dropped.
         DateTimeDetailImpl dtdi = value.asDateTime();
         TimeDetailImpl tdi = new TimeDetailImpl(dtdi.getHours(), dtdi.getMinutes(), dtdi.getSeconds());
         return new ValueImpl(tdi);
      }

      // Cast string to Time
      if ( value.isString() || value.isNumber() )
         return parseTimeString(value.asString());

      // Any value type other than null, time, date-time, string or number is rejected.
      throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());
   }

   //
   // Internal methods
   //
   
   /*
    * Parses format string.
    */
   private void parseFormat()
   {
      // As in DateFormatter, the localized default only drives tokenizing; formatString stays
      // null, so toJavaScript reports it as given.
      String s = formatString;

      // Get default format string (if necessary)
      if ( (s == null) || (s.length() == 0) )
         s = UserContext.getLocalization().getDefaultTimeFormat();

      ArrayList formatTokenList = new ArrayList();

      int tokenBegin = 0;
      int i = 0;
      int length = s.length();

      while ( i < length )
      {
         boolean found = false;

         // Longest match first: "HH24" is not read as "HH" plus "24", "Military" not as "M" plus
         // "ilitary". Tokens are matched with case, as HtmlViewRendererImpl.getCalendarTimeFormat
         // does.
         for ( int j = Tokens.length; j > 0; j-- )
         {
            if ( i + j <= length )
            {
               String key = s.substring(i, i + j);

               // Find token
               int index = matchToken(key, Tokens[j - 1]);
   
               if ( index != -1 )
               {
                  // Literal text between tokens becomes a token of its own, which getTokenValue
                  // copies through; "HH:MM AM" gives HH, :, MM, " ", AM.
                  if ( i > tokenBegin )
                     formatTokenList.add(s.substring(tokenBegin, i));

                  formatTokenList.add(key);
   
                  // Advance index
                  i += j;
                  tokenBegin = i;
   
                  found = true;
                  break;
               }
            }
         }

         // An unmatched character extends the current literal run.
         if ( !found )
            i++;
      }

      // Keep any trailing literal text
      if ( tokenBegin < length )
         formatTokenList.add(s.substring(tokenBegin));

      // Save tokens
      formatTokens = (String[])formatTokenList.toArray(new String[formatTokenList.size()]);
   }

   /**
    * Formats a time as a time string.
    * @param timeDetail The time value to format.
    * @return The formatted time string value.
    */
   private ValueImpl formatTimeString(TimeDetailImpl timeDetail)
   {
      String s = "";

      // Format each token
      for ( int i = 0; i < formatTokens.length; i++ )
      {
         s += getTokenValue(formatTokens[i], timeDetail);
      }

      return new ValueImpl(s);
   }

   /**
    * Returns the text value corresponding to the input token.
    * @param token The token to match.
    * @return The text value corresponding to the input token.
    */
   private String getTokenValue(String token, TimeDetailImpl timeDetail)
   {
      int hours = timeDetail.getHours();

      if ( "H".equals(token) )
      {
         return padTimeValue(to12Hour(hours));
      }
      else if ( "HH".equals(token) )
      {
         return padTimeValue(to12Hour(hours), 2);
      }
      else if ( "H24".equals(token) )
      {
         return padTimeValue(hours);
      }
      else if ( "HH24".equals(token) )
      {
         return padTimeValue(hours, 2);
      }
      else if ( "M".equals(token) )
      {
         return padTimeValue(timeDetail.getMinutes());
      }
      else if ( "MM".equals(token) )
      {
         return padTimeValue(timeDetail.getMinutes(), 2);
      }
      else if ( "SS".equals(token) )
      {
         return padTimeValue(timeDetail.getSeconds(), 2);
      }
      else if ( "Military".equals(token) )
      {
         // 14:05 gives "1405".
         return padTimeValue(hours, 2) + padTimeValue(timeDetail.getMinutes(), 2);
      }
      else if ( "AM".equals(token) )
      {
         // Index 0 is the AM string and index 1 the PM string.
         String[] amPm = UserContext.getLocalization().getAmPmStrings();
         return ( hours < 12 ) ? amPm[0] : amPm[1];
      }

      // Literal runs are copied verbatim.
      return token;
   }

   /**
    * Converts a 0-23 hour to a 1-12 hour: 0 gives 12, 13 gives 1.
    */
   private int to12Hour(int hours)
   {
      int h = hours % 12;
      return ( h == 0 ) ? 12 : h;
   }

   /**
    * Returns a value without padding, the width being the value's own digit count.
    * @param value The value to format.
    * @return The formatted value.
    */
   private String padTimeValue(int value)
   {
      if ( value > 9 )
         return padTimeValue(value, 2);

      return padTimeValue(value, 1);
   }

   /**
    * Pads a value with zeroes.
    * @param value The value to pad.
    * @param length The number of digits to return.
    * @return The padded value.
    */
   private String padTimeValue(int value, int length)
   {
      NumberFormat nf = NumberFormat.getNumberInstance(UserContext.getLocale());
      nf.setMinimumIntegerDigits(length);
      nf.setMaximumIntegerDigits(length);
      nf.setMaximumFractionDigits(0);
      nf.setGroupingUsed(false);

      // Return formatted value
      return nf.format(value);
   }

   /**
    * Parses a time string into a time value.  Accepts the hours, minutes and seconds separated by
    * the delimiters, padded or not ("9:5:7", "09:05:07", "14.30"), an undelimited run of digits
    * ("1430", "930", "143000"), and an AM or PM marker anywhere ("10:30 AM", "10:30pm").
    * Missing minutes and seconds are 0.
    * @param s The time string to parse.
    * @return The parsed time value.
    */
   private ValueImpl parseTimeString(String s)
   {
      String text = s.trim();

      //
      // AM/PM marker
      //

      // 0 = none, 1 = AM, 2 = PM
      int marker = 0;
      String[] amPm = UserContext.getLocalization().getAmPmStrings();

      int amIndex = findMarker(text, amPm[0]);
      int pmIndex = findMarker(text, amPm[1]);

      // Localized strings that are not found fall back to the English ones, which
      // DateTimeFormatter also looks for.
      if ( amIndex == -1 && pmIndex == -1 )
      {
         amIndex = findMarker(text, "AM");
         pmIndex = findMarker(text, "PM");
         amPm = new String[] { "AM", "PM" };
      }

      // Both markers make the value ambiguous.
      if ( amIndex != -1 && pmIndex != -1 )
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());

      if ( amIndex != -1 )
      {
         marker = 1;
         text = text.substring(0, amIndex) + " " + text.substring(amIndex + amPm[0].length());
      }
      else if ( pmIndex != -1 )
      {
         marker = 2;
         text = text.substring(0, pmIndex) + " " + text.substring(pmIndex + amPm[1].length());
      }

      //
      // Value tokens
      //

      String[] valueTokens = splitUndelimitedTokens(StringUtils.split(text, Delimiters));

      // At least the hour is needed, and at most hours, minutes and seconds.
      if ( valueTokens.length < 1 || valueTokens.length > 3 )
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());

      int[] values = { 0, 0, 0 };

      for ( int i = 0; i < valueTokens.length; i++ )
      {
         values[i] = matchNumericToken(valueTokens[i]);

         // Anything that is not a plain number, such as a date or a stray word, is rejected.
         if ( values[i] == -1 )
            throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());
      }

      int hours = values[0];
      int minutes = values[1];
      int seconds = values[2];

      // With a marker the hour is on a 12-hour clock: 12 AM is 0, 12 PM is 12, 1 PM is 13.
      if ( marker != 0 )
      {
         if ( hours > 12 )
            throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());

         if ( hours == 12 )
            hours = 0;

         if ( marker == 2 )
            hours += 12;
      }

      // Verify we have a valid hour, minute, second
      if ( hours > 23 || minutes > 59 || seconds > 59 )
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage());

      // Return result
      TimeDetailImpl timeDetail = new TimeDetailImpl(hours, minutes, seconds);
      return new ValueImpl(timeDetail);
   }

   /**
    * Splits a single run of more than two digits into hours, minutes and seconds: "1430" gives
    * 14, 30; "930" is padded to "0930" and gives 09, 30; "143005" gives 14, 30, 05.
    */
   private String[] splitUndelimitedTokens(String[] tokens)
   {
      // Only handle single token time strings
      if ( tokens.length != 1 )
         return tokens;

      String ostr = tokens[0];

      // Only handle numbers of three to six digits
      if ( ostr.length() < 3 || ostr.length() > 6 || matchNumericToken(ostr) == -1 )
         return tokens;

      // An odd length is padded with a leading zero so the groups split evenly.
      if ( ostr.length() % 2 == 1 )
         ostr = "0" + ostr;

      ArrayList tokenList = new ArrayList();

      for ( int i = 0; i < ostr.length(); i += 2 )
         tokenList.add(ostr.substring(i, i + 2));

      return (String[])tokenList.toArray(new String[tokenList.size()]);
   }

   //
   // Token methods
   //
   
   private int matchToken(String s, String[] tokens)
   {
      for ( int i = 0; i < tokens.length; i++ )
      {
         if ( s.equals(tokens[i]) )
            return i;
      }

      return -1;
   }

   /**
    * Finds a marker in the text, ignoring case.  An empty marker is never found.
    * @return The index of the marker, or -1.
    */
   private int findMarker(String text, String marker)
   {
      if ( (marker == null) || (marker.length() == 0) )
         return -1;

      // regionMatches compares in place, so the index stays valid for the original text.
      for ( int i = 0; i + marker.length() <= text.length(); i++ )
      {
         if ( text.regionMatches(true, i, marker, 0, marker.length()) )
            return i;
      }

      return -1;
   }

   private int matchNumericToken(String s)
   {
      // Only digits are accepted, so signs ("+5", "-5") are rejected; text or overflow yields -1.
      for ( int i = 0; i < s.length(); i++ )
      {
         if ( !Character.isDigit(s.charAt(i)) )
            return -1;
      }

      try { return Integer.parseInt(s); } catch ( Throwable e ) { }
      return -1;
   }
}
