package com.fentanix.eforms.core.globalization;

import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//  ===========================================================================
//  Localization.java
//
/**
 *  <code>Localization</code> holds the localized resources of one locale:
 *  the resource strings, the month and weekday names, the number format
 *  settings, the default date and time formats and the words used to spell
 *  numbers and Boolean values. UserContext caches one instance per language.
 */
//  ===========================================================================
public class Localization
{
	//  ----------------------------------------------------------------------
	//  >>  Constructors
	//  ----------------------------------------------------------------------

	public Localization( Locale locale )
	{
		// Month and weekday names. DateFormatSymbols gives 13 months (the last one is empty
		// for the Gregorian calendar) and 1-based weekdays with an empty [0], so both are
		// copied into 0-based arrays: months start with January, weekdays with Sunday.
		DateFormatSymbols dateSymbols = DateFormatSymbols.getInstance( locale );
		months = copyMonths( dateSymbols.getMonths() );
		shortMonths = copyMonths( dateSymbols.getShortMonths() );
		weekdays = copyWeekdays( dateSymbols.getWeekdays() );
		shortWeekdays = copyWeekdays( dateSymbols.getShortWeekdays() );
		amPmStrings = dateSymbols.getAmPmStrings();

		// Number separators
		DecimalFormatSymbols numberSymbols = DecimalFormatSymbols.getInstance( locale );
		decimalSeparator = numberSymbols.getDecimalSeparator();
		groupingSeparator = numberSymbols.getGroupingSeparator();

		NumberFormat numberFormat = NumberFormat.getNumberInstance( locale );
		groupingSize = ( numberFormat instanceof DecimalFormat )
			? ( (DecimalFormat) numberFormat ).getGroupingSize()
			: 3;

		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance( locale );
		currencyPattern = ( currencyFormat instanceof DecimalFormat )
			? toCurrencyPattern( ( (DecimalFormat) currencyFormat ).toPattern() )
			: 0;

		// Default formats, from the locale's short date and medium time patterns
		DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT, locale );
		defaultDateFormat = ( dateFormat instanceof SimpleDateFormat )
			? toDateFormat( ( (SimpleDateFormat) dateFormat ).toPattern() )
			: "MM/DD/YYYY";

		DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM, locale );
		defaultTimeFormat = ( timeFormat instanceof SimpleDateFormat )
			? toTimeFormat( ( (SimpleDateFormat) timeFormat ).toPattern() )
			: "H:MM:SS AM";
	}

	//  ----------------------------------------------------------------------
	//  >>  Static operations
	//  ----------------------------------------------------------------------

	// A calendar in the user's time zone and locale, set to the specified date
	public static Calendar getCalendar( Date date )
	{
		Calendar calendar = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
		calendar.setTime( date );
		return calendar;
	}

	// A calendar in the user's time zone and locale, set to the specified local date and time.
	// The month is 1-12; out-of-range fields are normalized by the lenient calendar.
	public static Calendar getCalendar( int year, int month, int day, int hours, int minutes, int seconds )
	{
		Calendar calendar = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
		// Clearing first leaves the milliseconds at zero
		calendar.clear();
		calendar.set( year, month - 1, day, hours, minutes, seconds );
		return calendar;
	}

	//  ----------------------------------------------------------------------
	//  >>  Resource strings
	//  ----------------------------------------------------------------------

	// The resource string for the key. The project ships no string catalogue, so the text is
	// the default string supplied by the caller.
	public String getString( String resourceKey, String defaultString )
	{
		return defaultString;
	}

	// The resource string for the key with {0}, {1}... replaced by the arguments. The plain
	// replacement leaves apostrophes in the text as they are.
	public String getString( String resourceKey, String defaultString, Object[] arguments )
	{
		return DotNetStringFormat.format( getString( resourceKey, defaultString ), arguments );
	}

	//  ----------------------------------------------------------------------
	//  >>  Date and time
	//  ----------------------------------------------------------------------

	// The 12 month names, [0] = January
	public String[] getMonths()
	{
		return months;
	}

	// The 12 abbreviated month names, [0] = January
	public String[] getShortMonths()
	{
		return shortMonths;
	}

	// The 7 weekday names, [0] = Sunday
	public String[] getWeekdays()
	{
		return weekdays;
	}

	// The 7 abbreviated weekday names, [0] = Sunday
	public String[] getShortWeekdays()
	{
		return shortWeekdays;
	}

	// The AM and PM markers
	public String[] getAmPmStrings()
	{
		return amPmStrings;
	}

	// The default date format, in DateFormatter tokens (e.g. "M/D/YYYY")
	public String getDefaultDateFormat()
	{
		return defaultDateFormat;
	}

	// The default time format, in TimeFormatter tokens (e.g. "H:MM:SS AM")
	public String getDefaultTimeFormat()
	{
		return defaultTimeFormat;
	}

	//  ----------------------------------------------------------------------
	//  >>  Number format
	//  ----------------------------------------------------------------------

	public char getDecimalSeparator()
	{
		return decimalSeparator;
	}

	public char getGroupingSeparator()
	{
		return groupingSeparator;
	}

	// The number of digits between grouping separators
	public int getGroupingSize()
	{
		return groupingSize;
	}

	// The position of the currency symbol: 0 = before ($n), 1 = after (n$),
	// 2 = before with a space ($ n), 3 = after with a space (n $)
	public int getCurrencyPattern()
	{
		return currencyPattern;
	}

	//  ----------------------------------------------------------------------
	//  >>  Words
	//  ----------------------------------------------------------------------

	// The letters that may start a word
	public String getAlphaSet()
	{
		return ALPHA_SET;
	}

	// The scale word of each digit position, [0] = last digit. "tens" marks a tens position.
	public String[] getUnits()
	{
		return UNITS;
	}

	// The ordinal scale word of each digit position, [0] = last digit
	public String[] getUnith()
	{
		return UNITH;
	}

	// The digit words, indexed by digit value; [0] = "zero"
	public String[] getOnes()
	{
		return ONES;
	}

	// The ordinal digit words, indexed by digit value
	public String[] getOneth()
	{
		return ONETH;
	}

	// The tens words, indexed by the tens digit
	public String[] getTens()
	{
		return TENS;
	}

	// The ordinal tens words, indexed by the tens digit
	public String[] getTenth()
	{
		return TENTH;
	}

	// The words for 10 to 19, indexed by the ones digit
	public String[] getTeens()
	{
		return TEENS;
	}

	// The ordinal words for 10th to 19th, indexed by the ones digit
	public String[] getTeenths()
	{
		return TEENTHS;
	}

	public String getTrueString()
	{
		return "True";
	}

	public String getFalseString()
	{
		return "False";
	}

	public String getOnString()
	{
		return "On";
	}

	public String getOffString()
	{
		return "Off";
	}

	public String getYesString()
	{
		return "Yes";
	}

	public String getNoString()
	{
		return "No";
	}

	// The words that parse as true, compared ignoring case
	public String[] getTrueStrings()
	{
		return TRUE_STRINGS;
	}

	// The words that parse as false, compared ignoring case
	public String[] getFalseStrings()
	{
		return FALSE_STRINGS;
	}

	public String getCurrencyDollar()
	{
		return "dollar";
	}

	public String getCurrencyDollars()
	{
		return "dollars";
	}

	public String getCurrencyAnd()
	{
		return "and";
	}

	public String getCurrencyCents()
	{
		return "cents";
	}

	//  ----------------------------------------------------------------------
	//  >>  Internal Interface
	//  ----------------------------------------------------------------------

	// The first 12 entries of a DateFormatSymbols month array
	private static String[] copyMonths( String[] source )
	{
		String[] result = new String[12];
		System.arraycopy( source, Calendar.JANUARY, result, 0, 12 );
		return result;
	}

	// A DateFormatSymbols weekday array (1 = Sunday ... 7 = Saturday) shifted to 0-6
	private static String[] copyWeekdays( String[] source )
	{
		String[] result = new String[7];
		System.arraycopy( source, Calendar.SUNDAY, result, 0, 7 );
		return result;
	}

	// Reads the currency symbol position from the positive part of a DecimalFormat pattern,
	// where \u00a4 stands for the symbol, e.g. "\u00a4#,##0.00" gives 0 and "#,##0.00 \u00a4" gives 3.
	private static int toCurrencyPattern( String pattern )
	{
		int end = pattern.indexOf( ';' );
		if (end != -1)
			pattern = pattern.substring( 0, end );

		int symbol = pattern.indexOf( '\u00a4' );
		if (symbol == -1)
			return 0;

		int digit = firstIndexOf( pattern, "#0" );
		if (digit == -1 || symbol < digit)
		{
			// Before the number: is the symbol followed by a space?
			int next = symbol;
			while (next < pattern.length() && pattern.charAt( next ) == '\u00a4')
				next++;
			return ( next < pattern.length() && Character.isSpaceChar( pattern.charAt( next ) ) ) ? 2 : 0;
		}

		// After the number: is the symbol preceded by a space?
		return ( symbol > 0 && Character.isSpaceChar( pattern.charAt( symbol - 1 ) ) ) ? 3 : 1;
	}

	private static int firstIndexOf( String s, String chars )
	{
		for (int i = 0; i < s.length(); i++)
			if (chars.indexOf( s.charAt( i ) ) != -1)
				return i;
		return -1;
	}

	// Converts a SimpleDateFormat date pattern to DateFormatter tokens, e.g. "M/d/yy" gives
	// "M/D/YYYY" and "dd.MM.yy" gives "DD.MM.YYYY". The year always gets four digits. Letters
	// without a matching token and quoted text are left out; delimiters are kept.
	private static String toDateFormat( String pattern )
	{
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt( i );
			int count = countRun( pattern, i );

			switch (c)
			{
				case 'd':
					result.append( count == 1 ? "D" : "DD" );
					break;
				case 'M':
				case 'L':
					result.append( count == 1 ? "M" : count == 2 ? "MM" : count == 3 ? "Mon" : "Month" );
					break;
				case 'y':
				case 'u':
				case 'Y':
					result.append( "YYYY" );
					break;
				case 'E':
					result.append( count <= 3 ? "Dy" : "Day" );
					break;
				case '\'':
					i = skipQuoted( pattern, i, result );
					continue;
				default:
					if (!Character.isLetter( c ))
						appendDelimiters( result, c, count, DATE_DELIMITERS );
					break;
			}
			i += count;
		}
		return result.toString().trim();
	}

	// Converts a SimpleDateFormat time pattern to TimeFormatter tokens, e.g. "h:mm:ss a" gives
	// "H:MM:SS AM" and "HH:mm:ss" gives "HH24:MM:SS".
	private static String toTimeFormat( String pattern )
	{
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt( i );
			int count = countRun( pattern, i );

			switch (c)
			{
				case 'h':
				case 'K':
					result.append( count == 1 ? "H" : "HH" );
					break;
				case 'H':
				case 'k':
					result.append( count == 1 ? "H24" : "HH24" );
					break;
				case 'm':
					result.append( count == 1 ? "M" : "MM" );
					break;
				case 's':
					result.append( "SS" );
					break;
				case 'a':
					result.append( "AM" );
					break;
				case '\'':
					i = skipQuoted( pattern, i, result );
					continue;
				default:
					if (!Character.isLetter( c ))
						appendDelimiters( result, c, count, TIME_DELIMITERS );
					break;
			}
			i += count;
		}
		return result.toString().trim();
	}

	// The length of the run of equal characters starting at index
	private static int countRun( String pattern, int index )
	{
		char c = pattern.charAt( index );
		int end = index + 1;
		while (end < pattern.length() && pattern.charAt( end ) == c)
			end++;
		return end - index;
	}

	// Skips quoted text starting at index and returns the index after it. A doubled quote is a
	// literal apostrophe, which is a date delimiter.
	private static int skipQuoted( String pattern, int index, StringBuffer result )
	{
		if (index + 1 < pattern.length() && pattern.charAt( index + 1 ) == '\'')
		{
			result.append( '\'' );
			return index + 2;
		}
		int end = pattern.indexOf( '\'', index + 1 );
		return ( end == -1 ) ? pattern.length() : end + 1;
	}

	// Appends a run of a delimiter character; any kind of space becomes a plain space
	private static void appendDelimiters( StringBuffer result, char c, int count, String delimiters )
	{
		if (Character.isSpaceChar( c ))
			c = ' ';
		if (delimiters.indexOf( c ) == -1)
			return;
		for (int i = 0; i < count; i++)
			result.append( c );
	}

	private String[] months;
	private String[] shortMonths;
	private String[] weekdays;
	private String[] shortWeekdays;
	private String[] amPmStrings;
	private char decimalSeparator;
	private char groupingSeparator;
	private int groupingSize;
	private int currencyPattern;
	private String defaultDateFormat;
	private String defaultTimeFormat;

	// The delimiters DateFormatter and TimeFormatter accept
	private static final String DATE_DELIMITERS = "/-:.,' ";
	private static final String TIME_DELIMITERS = ".: ";

	private static final String ALPHA_SET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// The number-spelling tables. Each group of three digit positions reads
	// (scale word), "tens", "hundred".
	private static final String[] UNITS = {
		"", "tens", "hundred",
		"thousand", "tens", "hundred",
		"million", "tens", "hundred",
		"billion", "tens", "hundred",
		"trillion", "tens", "hundred",
		"quadrillion", "tens", "hundred" };

	private static final String[] UNITH = {
		"", "tens", "hundredth",
		"thousandth", "tens", "hundredth",
		"millionth", "tens", "hundredth",
		"billionth", "tens", "hundredth",
		"trillionth", "tens", "hundredth",
		"quadrillionth", "tens", "hundredth" };

	private static final String[] ONES = {
		"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };

	private static final String[] ONETH = {
		"zeroth", "first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth" };

	private static final String[] TENS = {
		"", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };

	private static final String[] TENTH = {
		"", "tenth", "twentieth", "thirtieth", "fortieth", "fiftieth", "sixtieth", "seventieth", "eightieth", "ninetieth" };

	private static final String[] TEENS = {
		"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };

	private static final String[] TEENTHS = {
		"tenth", "eleventh", "twelfth", "thirteenth", "fourteenth", "fifteenth", "sixteenth", "seventeenth", "eighteenth", "nineteenth" };

	private static final String[] TRUE_STRINGS = { "true", "t", "yes", "y", "on" };

	private static final String[] FALSE_STRINGS = { "false", "f", "no", "n", "off" };
}
