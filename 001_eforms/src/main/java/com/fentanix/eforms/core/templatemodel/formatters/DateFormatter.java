package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Formats dates.
 * 
 * Date Tokens:
 *    DD        the zero-padded day of the month
 *    0D        the zero-padded day of the month
 *    D         the day of the month
 *    DY        the uppercase abbreviation for the day of the week
 *    Dy        the localized abbreviation for the day of the week
 *    Day       the localized name of the day of the week
 *    DAY       the name of the day of the week in uppercase
 *    dy        the lowercase abbreviation for the day of the week
 *    day       the name of the day of the week in lowercase
 *    MON       the uppercase abbreviation for the month
 *    Mon       the localized abbreviation for the month
 *    mon       the lowercase abbreviation for the month
 *    Month     the localized name of the month
 *    MONTH     the name of the month in uppercase
 *    month     the name of the month in lowercase
 *    MM        the zero-padded month
 *    0M        the zero-padded month
 *    M         the month
 *    YYYY      the four-digit year
 *    YY        the year's last two digits
 *    BC        recognized in the format but not rendered
 *    Delimiters  / - : . , ' and space
 *    
 * Example:
 *    new $.$DateFmt("MM/DD/YYYY").
 */
public class DateFormatter extends Formatter
{
   //
   // Delimiters
   //
   
   static public final String Delimiters = "/-:.,' ";

   //
   // Date Tokens
   //
   
   private static final String[][] Tokens =
   {
      { "D", "M" },
      { "YY", "MM", "DD", "0M", "0D", "DY", "Dy", "dy", "BC"},
      { "MON", "Mon", "mon", "DAY", "Day", "day" },
      { "YYYY" },
      { "MONTH", "Month", "month" },
   };

   //
   //
   //
   
   /** The format string. */
   private String formatString;

   /** Tokens for format string. */
   private String[] formatTokens;
   
   /**
    * Keys are the lowercase forms of the token families whose case variants are different tokens
    * (DY/Dy/dy, DAY/Day/day, MON/Mon/mon, MONTH/Month/month). matchKeywordToken matches these
    * case-sensitively and everything else case-insensitively.
    */
   private Hashtable specialFormatTokens;
   
   /**
    * When set, format rejects a format of more than five tokens that has no weekday token, and
    * parseDateString rejects value tokens that no format token accounts for.
    */
   private boolean useStrictRules;

   //
   // Constructors
   //
   
   /**
    * Default constructor.
    */
   public DateFormatter()
   {
      this(null);
   }

   /**
    * Constructor.
    * @param formatString Date format string (or null)
    */
   public DateFormatter(String formatString)
   {
      super(FormatType.Date, ValueType.Date);

      this.formatString = assertDefault(formatString, null);
      this.useStrictRules = false;
      this.specialFormatTokens = new Hashtable(4);
      specialFormatTokens.put("dy", "dy");
      specialFormatTokens.put("day", "day");
      specialFormatTokens.put("mon", "mon");
      specialFormatTokens.put("month", "month");

      // Parse tokens
      parseFormat();
   }

   //
   // Public methods
   //
   // Information
   //
   
   /**
    * Returns the formatter's format string.
    * @return The formatter's format string.
    */
   public String getFormatString()
   {
      return formatString;
   }

   /**
    * Returns the formatter's format string tokens.
    * @return The formatter's format string tokens.
    */
   public String[] getFormatTokens()
   {
      return formatTokens;
   }
   
   //
   // Formatter methods
   //

   public String toJavaScript()
   {
      com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
      sb.append("new $.$DateFmt(");
      sb.append(JSWriter.toJavaScript(formatString));
      sb.append(")");

      return sb.toString();
   }

   public void setStrictRules(boolean strictRules)
   {
      this.useStrictRules = strictRules;
   }
   
   /**
    * Formats a value using this formatter.
    * @param value The value to format.
    * @return The formatted value.
    * @exception FormException
    *    An error occurred. The <i>value</i> parameter is null or its value
    *    cast failed.
    */
   public ValueImpl format(ValueImpl value)
   {
      // A null value is returned unchanged before the strict check. That check counts literal
      // tokens too: "MM/DD/YYYY" has five, so a strict format needs a weekday token only once it
      // has a sixth.
      if ( value.isNull() )
         return value;

      // If use strict rules and there are more than 5 tokens, then there must be a 'Dy' token present.  Some date formats do not
      // have weekday tokens so not having them must be valid.  However, they need to be part of the token set then they must be
      // provided.  If they are not provided then throw exception.
      if ( useStrictRules && formatTokens.length > 5 && !isDayTokenFound() )
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());

      // Format value
      return formatDateString(value.asDate());
   }

   /*
    * Checks format tokens array to determine if day token has been supplied (DY, Dy, etc).
    */
   private boolean isDayTokenFound()
   {
      for ( int i = 0; i < formatTokens.length; i++ )
         if ( 
             "Dy".equals(formatTokens[i]) || "DY".equals(formatTokens[i]) || "dy".equals(formatTokens[i]) ||
             "Day".equals(formatTokens[i]) || "DAY".equals(formatTokens[i]) || "day".equals(formatTokens[i]) )
         {
            return true;
         }
      return false;
   }
   
   /**
    * Parses a string into the value, using this formatter.
    * @param value The string value to parse.
    * @return The parsed value.
    * @exception FormException
    *    An error occurred. The <i>value</i> parameter is null or its string
    *    cast failed.
    */
   public ValueImpl parse(ValueImpl value)
   {
      if ( value.isNull() || value.isDate() )
         return value;

      // Date-Time casts to Date using only the date portion
      if ( value.isDateTime() )
      {
         // The time portion is dropped.
         DateTimeDetailImpl dtdi = value.asDateTime();
         DateDetailImpl ddi = new DateDetailImpl(dtdi.getYear(), dtdi.getMonth(), dtdi.getDay());
         return new ValueImpl(ddi);
      }

      // Cast string to Date
      if ( value.isString() || value.isNumber() )
         return parseDateString(value.asString());

      // Any value type other than null, date, date-time, string or number is rejected.
      throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());
   }

   //
   // Internal methods
   //
   
   /*
    * Parses format string.
    */
   private void parseFormat()
   {
      // The localized default only drives tokenizing; formatString stays null or empty, so
      // getFormatString and toJavaScript report it as given. Tokens are built once here, so the
      // localization at construction decides them.
      String s = formatString;

      // Get default format string (if necessary)
      if ( (s == null) || (s.length() == 0) )
         s = UserContext.getLocalization().getDefaultDateFormat();

      ArrayList formatTokenList = new ArrayList();

      int tokenBegin = 0;
      int i = 0;
      int length = s.length();

      while ( i < length )
      {
         boolean found = false;

         // Tokens[j - 1] holds the tokens of length j, so counting j down from 5 takes the longest
         // match first: "YYYY" is not read as two "YY", "MONTH" not as "MON" plus "TH", "DD" not
         // as two "D".
         for ( int j = Tokens.length; j > 0; j-- )
         {
            if ( i + j <= length )
            {
               String key = s.substring(i, i + j);

               // Find token
               int index = matchKeywordToken(key, Tokens[j - 1]);
   
               if ( index != -1 )
               {
                  // Literal text between tokens becomes a token of its own, which getTokenValue
                  // copies through; "MM/DD/YYYY" gives MM, /, DD, /, YYYY.
                  if ( i > tokenBegin )
                     formatTokenList.add(s.substring(tokenBegin, i));

                  // Special case
                  String value = Tokens[j - 1][index];
                  // Matches are stored in the table's case, so "mm" becomes "MM"; only a lowercase
                  // "bc" is kept as written.
                  formatTokenList.add(
                     key.equals("bc") ? "bc" :
                     value);
   
                  // Advance index
                  i += value.length();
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
    * Formats a date as a date string.
    * @param dateDetail The date value to format.
    * @return The formatted date string value.
    */
   public ValueImpl formatDateString(DateDetailImpl dateDetail)
   {
      String s = "";

      // Format each token
      for ( int i = 0; i < formatTokens.length; i++ )
      {
         s += getTokenValue(formatTokens[i], dateDetail);
      }

      return new ValueImpl(s);
   }

   /**
    * Returns the text value corresponding to the input token.
    * @param token The token to match.
    * @return The text value corresponding to the input token.
    */
   private String getTokenValue(String token, DateDetailImpl dateDetail)
   {
      int value;

      if ( "D".equals(token) )
      {
         value = dateDetail.getDay();

         // D and M are never zero-padded; the width is just the value's own digit count.
         if ( value > 9 )
            return padDateValue(value, 2);

         return padDateValue(value, 1);
      }
      else if ( ("0D".equals(token)) || ("DD".equals(token)) )
      {
         return padDateValue(dateDetail.getDay(), 2);
      }
      else if ( "Day".equals(token) )
      {
         // getDayOfWeek returns 0 for Sunday, so the weekday arrays must start with Sunday.
         return UserContext.getLocalization().getWeekdays()[getDayOfWeek(dateDetail)];
      }
      else if ( "day".equals(token) )
      {
         return UserContext.getLocalization().getWeekdays()[getDayOfWeek(dateDetail)].toLowerCase(UserContext.getLocale());
      }
      else if ( "DAY".equals(token) )
      {
         return UserContext.getLocalization().getWeekdays()[getDayOfWeek(dateDetail)].toUpperCase(UserContext.getLocale());
      }
      else if ( "Dy".equals(token) )
      {
         return UserContext.getLocalization().getShortWeekdays()[getDayOfWeek(dateDetail)];
      }
      else if ( "dy".equals(token) )
      {
         return UserContext.getLocalization().getShortWeekdays()[getDayOfWeek(dateDetail)].toLowerCase(UserContext.getLocale());
      }
      else if ( "DY".equals(token) )
      {
         return UserContext.getLocalization().getShortWeekdays()[getDayOfWeek(dateDetail)].toUpperCase(UserContext.getLocale());
      }
      else if ( "M".equals(token) )
      {
         value = dateDetail.getMonth();
   
         if ( value > 9 )
            return padDateValue(value, 2);

         return padDateValue(value, 1);
      }
      else if ( ("0M".equals(token)) || ("MM".equals(token)) )
      {
         return padDateValue(dateDetail.getMonth(), 2);
      }
      else if ( "Month".equals(token) )
      {
         // Months are 1-12 and the name arrays are indexed 0-11.
         return UserContext.getLocalization().getMonths()[dateDetail.getMonth()-1];
      }
      else if ( "month".equals(token) )
      {
         return UserContext.getLocalization().getMonths()[dateDetail.getMonth()-1].toLowerCase(UserContext.getLocale());
      }
      else if ( "MONTH".equals(token) )
      {
         return UserContext.getLocalization().getMonths()[dateDetail.getMonth()-1].toUpperCase(UserContext.getLocale());
      }
      else if ( "Mon".equals(token) )
      {
         return UserContext.getLocalization().getShortMonths()[dateDetail.getMonth()-1];
      }
      else if ( "mon".equals(token) )
      {
         return UserContext.getLocalization().getShortMonths()[dateDetail.getMonth()-1].toLowerCase(UserContext.getLocale());
      }
      else if ( "MON".equals(token) )
      {
         return UserContext.getLocalization().getShortMonths()[dateDetail.getMonth()-1].toUpperCase(UserContext.getLocale());
      }
      else if ( "YYYY".equals(token) )
      {
         return padDateValue(dateDetail.getYear(), 4);
      }
      else if ( "YY".equals(token) )
      {
         // Maximum integer digits keeps only the low-order digits, so 2024 becomes "24"; YYYY pads
         // year 5 to "0005".
         return padDateValue(dateDetail.getYear(), 2);
      }
      else if ( ("BC".equals(token)) || ("AD".equals(token)) )
      {
         // Era markers are not rendered
         return "";
      }

      // Literal runs, "bc" and any other unrecognized token are copied verbatim.
      return token;
   }

   /**
    * Pads a value with zeroes.
    * @param value The value to pad.
    * @param length The number of digits to return.
    * @return The padded value.
    */
   private String padDateValue(int value, int length)
   {
      NumberFormat nf = NumberFormat.getNumberInstance(UserContext.getLocale());
      nf.setMinimumIntegerDigits(length);
      nf.setMaximumIntegerDigits(length);
      nf.setMaximumFractionDigits(0);
      // Grouping is off so a four-digit year has no separator.
      nf.setGroupingUsed(false);

      // Return formatted value
      return nf.format(value);
   }

   /**
    * Returns the day of week for the specified date using the day/month/year.  0 = Sunday, 6 = Saturday.
    * @param dateDetail The Date detail object to use to calculate day of week.
    * @return The day of week consistent with Calendar.DAY_OF_WEEK.
    */
   private int getDayOfWeek(DateDetailImpl dateDetail)
   {
      // Only the date fields are set; time of day does not affect the weekday.
      Calendar cal = Calendar.getInstance(UserContext.getTimeZone(), UserContext.getLocale());
      // ASSERTION: Month in dateDetail is 1-12 but in calendar it is 0-11
      cal.set(dateDetail.getYear(), dateDetail.getMonth() - 1, dateDetail.getDay());

      // DAY_OF_WEEK runs 1 (Sunday) to 7, so this yields 0-6.
      return cal.get(Calendar.DAY_OF_WEEK) - 1;
   }

   /**
    * Parses a date string into a date value.
    * @param s The date string to parse.
    * @return The parsed date value.
    */
   public ValueImpl parseDateString(String s)
   {
      // Extract value tokens
      String[] valueTokens = splitValueTokens(s);

      //
      // Parse date values
      //

      int day = -1;
      int month = -1;
      int year = -1;
      // -1 means not found. tokens counts format tokens that take a value, plus weekday tokens in
      // strict mode.
      int tokens = 0;

      // Create list of undiscovered tokens.  Defer processing until format tokens have been inspected.
      ArrayList undiscovered = new ArrayList();
      
      for ( int i = 0; i < valueTokens.length; i++ )
      {
         String token = valueTokens[i];

         // Empty tokens are skipped here but still count in valueTokens.length.
         if ( token.length() > 0 )
         {
            // Month (name)
            int index = matchKeywordToken(token, UserContext.getLocalization().getMonths());

            if ( index == -1 )
               index = matchKeywordToken(token, UserContext.getLocalization().getShortMonths());

            if ( index != -1 )
            {
               // A second month name makes the value ambiguous.
               if ( month != -1 )
                  throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());

               month = index + 1;
               continue;
            }

            // Int
            int num = matchNumericToken(token);
            
            // Numbers keep their order. Negative numbers and text that is neither a number nor a
            // month name, such as a weekday name, are dropped.
            if (num >= 0)
               undiscovered.add(new Integer(num));
         }
      }
      
      // Process undiscovered numbers (which may be day of month or year) into final results
      
      int[] retries = new int[undiscovered.size()];
      for ( int i = 0; i < undiscovered.size(); i++ )
         retries[i] = ((Integer)undiscovered.get(i)).intValue();
      
      // A single number is taken as the day of month if it fits, otherwise as the year.
      if ( retries.length == 1 )
      {
         // A lone number is a day if it is 1-31, otherwise a year: "15" is a day, "2024" a year.
         day = findNumber(day, 1, 31, retries);
         if ( day == -1 )
            year = retries[0];
      }

      // Parse values based on provided token mix.
      for ( int i = 0; i < formatTokens.length; i++ )
      {
         String formatToken = formatTokens[i];

         if ( useStrictRules && ("Dy".equals(formatToken) || "DY".equals(formatToken) || "dy".equals(formatToken) ||
            "Day".equals(formatToken) || "DAY".equals(formatToken) || "day".equals(formatToken)) )
         {
            tokens++;  // Day token increases count, even if value is not provided, if format includes day.
         }
         
         // Day
         if ( ("D".equals(formatToken)) || ("0D".equals(formatToken)) || ("DD".equals(formatToken)))
         {
            // With "DD/MM/YYYY", "12/25/2024" gives day 25 and month 12, because findNumber
            // prefers a later value above 12 for the day.
            day = findNumber(day, 1, 31, retries);
            tokens++;
         }
         // Month (int)
         else if ( ("M".equals(formatToken)) || ("0M".equals(formatToken)) || ("MM".equals(formatToken)) ||
            ("Mon".equals(formatToken)) || ("MON".equals(formatToken)) || ("mon".equals(formatToken)) ||
            ("Month".equals(formatToken)) || ("MONTH".equals(formatToken)) || ("month".equals(formatToken)) )
         {
            // A month already set from a name is kept, since findNumber returns a set value
            // unchanged.
            month = findNumber(month, 1, 12, retries);
            tokens++;
         }
         // Year
         else if ( "YY".equals(formatToken) || "YYYY".equals(formatToken) )
         {
            // Parse 4-digit year first, and then 2-digit year
            year = findNumber(year, 32, 9999, retries);
            // Four-digit years are tried before two-digit ones; the 0-31 pass may take a number a
            // later day token would want, so the order of format tokens matters.
            year = findNumber(year, 0, 31, retries);

            // Convert 2-digit year
            if ( year != -1 )
            {
               // Every year from 0 to 99 is widened: 75 becomes 1975 and 24 becomes 2024; 100 and
               // above are kept.
               if ( (year >= 50) && (year <= 99) )
                  year += 1900;
               else if ( (year >= 0) && (year <= 49) )
                  year += 2000;
            }

            tokens++;
         }
      }
      
      // Now apply any undiscovered numbers as day of month/year values will be those remaining unused in the retries array.
      year = findNumber(year, 32, 9999, retries);
      year = findNumber(year, 0, 31, retries);
      month = findNumber(month, 1, 12, retries);
      day = findNumber(day, 1, 31, retries);

      // Create calendar detail object to assist with parsing
      Calendar calendar = Calendar.getInstance(UserContext.getTimeZone(), UserContext.getLocale());

      // Assume missing day of month value if others are present
      if ( (day == -1) && ((month != -1) || (year != -1)) )
      {
         // "2024" alone or "March" alone gets day 1.
         day = 1;
      }

      // Assume missing month value if others are present and at most two value tokens were given:
      // the current month when the year is missing, otherwise January.
      if ( (month == -1) && ((day != -1) || (year != -1)) && valueTokens.length <= 2)
      {
         // "15" alone gets the current month; "2024" alone gets January.
         if (year == -1)
            month = calendar.get(Calendar.MONTH) + 1;
         else
            month = 1;
      }

      // Assume missing year value if others are present
      if ( (year == -1) && (day != -1) && (month != -1) )
      {
         // With day and month known, "15 Mar" gets the current year.
         year = calendar.get(Calendar.YEAR);
      }
      
      // Verify we have a valid day, month, year
      if ( day == -1 || month == -1 || year == -1 )
      {
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());
      }

      // Check number of days
      Calendar calendar2 = Calendar.getInstance(UserContext.getTimeZone(), UserContext.getLocale());
      calendar2.set(Calendar.DAY_OF_MONTH, 1);
      // Calendar months are 0-based.
      calendar2.set(Calendar.YEAR, year);
      calendar2.set(Calendar.MONTH, month-1);

      if ( day > calendar2.getActualMaximum(Calendar.DAY_OF_MONTH) )
      {
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());
      }
      
      // If strict rules are used, every value token must be accounted for by a format token.
      if ( useStrictRules && tokens < valueTokens.length )
         throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage());

      // Return result
      DateDetailImpl dateDetail = new DateDetailImpl(year, month, day);
      return new ValueImpl(dateDetail);
   }

   //
   // String methods
   //
   
   private String[] splitValueTokens(String s)
   {
      // Three stages: split on delimiters, split letter/digit runs ("15Mar2024" gives 15, Mar,
      // 2024), then split one undelimited number.
      return splitUndelimitedTokens(splitAlphaNumericTokens(splitTokens(s)));
   }

   private String[] splitTokens(String s)
   {
      return StringUtils.split(s, Delimiters);
   }
   
   private String[] splitAlphaNumericTokens(String[] tokens)
   {
      ArrayList tokenList = new ArrayList();

      // Split alpha-numeric tokens
      for ( int i = 0; i < tokens.length; i++ )
      {
         String token = tokens[i];
         String subToken = "";
         boolean isDigit;

         if ( token.length() > 0 )
         {
            // Determine digit (for current run)
            isDigit = Character.isDigit(token.charAt(0));

            for ( int j = 0; j < token.length(); j++ )
            {
               char c = token.charAt(j);

               if ( Character.isDigit(c) != isDigit )
               {
                  // A switch between digit and non-digit ends the current run.
                  tokenList.add(subToken);
                  subToken = "";

                  // Flip digit (for current run)
                  isDigit = !isDigit;
               }

               subToken += c;
            }
         }

         // The final run is added; an empty token adds an empty string.
         tokenList.add(subToken);
      }

      return (String[])tokenList.toArray(new String[tokenList.size()]);
   }
   
   private String[] splitUndelimitedTokens(String[] tokens)
   {
      // Only handle single token date strings
      if ( tokens.length != 1 )
         return tokens;

      // After the letter/digit split, a single token starting with a digit is all digits.
      String ostr = tokens[0];

      // Only handle numbers (having at least five digits)
      if ( ostr.length() < 5 || !Character.isDigit(ostr.charAt(0)) )
         return tokens;

      // Default year to two digits
      int len = 2;

      // If four-digit year present (and present _first_), default year to four digits
      for ( int i = 0; i < formatTokens.length; i++ )
      {
         // A four-digit first group is used only for eight digits with a year token first in the
         // format: "20240315" with "YYYYMMDD" gives 2024, 03, 15.
         if ( ((formatTokens[i].equals("YYYY")) || (formatTokens[i].equals("YY"))) &&
              (((ostr.length() == 8) && (i == 0)) || (ostr.length() == 3)) )
         {
            len = 4;
            break;
         }
      }
      
      // An odd length is padded with a leading zero so the groups split evenly.
      if (ostr.length() % 2 == 1)
         ostr = "0" + ostr;

      // Otherwise split into groups
      ArrayList tokenList = new ArrayList();

      // Groups of 2 (or 4), then 2, then the rest: "31524" becomes "031524", giving 03, 15, 24;
      // "03152024" with "MM/DD/YYYY" gives 03, 15, 2024.
      int i = 0;
      tokenList.add(ostr.substring(i, i + len));
      i += len;

      if ( i < ostr.length() )
      {
         tokenList.add(ostr.substring(i, i + 2));
         i += 2;
      }

      if ( i < ostr.length() )
      {
         tokenList.add(ostr.substring(i));
      }

      return (String[])tokenList.toArray(new String[tokenList.size()]);
   }

   //
   // Token methods
   //
   
   private int matchKeywordToken(String s, String[] tokens)
   {
      // "DY" lowercases to the key "dy", so only an exact "DY" matches. "yyyy" has no key and
      // matches "YYYY" ignoring case.
      String match   = s.toLowerCase();
      boolean found  = specialFormatTokens.containsKey(match);
      match          = ( found ? s : match );
      
      for ( int i = 0; i < tokens.length; i++ )
      {
         if ( found && match.equals(tokens[i]) )
            return i;
         else if ( !found && match.equalsIgnoreCase(tokens[i]) )
            return i;
      }

      return -1;
   }

   private int matchNumericToken(String s)
   {
      // Non-numeric or int-overflowing text yields -1, which callers treat as no number.
      try { return Integer.parseInt(s); } catch ( Throwable e ) { }
      return -1;
   }
   
   private int findNumber(int v, int min, int max, int[] table)
   {
      // A field already set is kept, so each field is filled at most once.
      if ( v != -1 )
         return v;

      // Find first number in range; used entries are marked with -1
      for ( int i = 0; i < table.length; i++ )
      {
         int t = table[i];

         // Consumed entries are -1 and never fall in a range, since min is never negative.
         if ( t >= min && t <= max )
         {
            // A value up to 12 is ambiguous when the range reaches beyond 12, so prefer a later value above 12
            // and leave this one for the month.
            if ( (t <= 12) && (max > 12) )
            {
               // The later value is taken instead and this one stays in the pool for the month.
               for ( int j = i + 1; j < table.length; j++ )
                  if ( (table[j] > 12) && (table[j] <= max) )
                  {
                     int later = table[j];
                     table[j] = -1;
                     return later;
                  }
            }

            table[i] = -1;
            return t;
         }
      }

      return -1;
   }
}
