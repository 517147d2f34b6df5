package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/** 
 * Formatter for dates with time values.
 * The formatter has properties for both the date and the time formats.  The date
 * and time formats should be separated by a space.
 * Besides properties for the date and time formats, there are properties
 * that control how the time value will be set if the format string does
 * not contain a time.  There is a property that can specify that the current time 
 * should be used to fill in the time value.  By default, DateTimeFormatter objects
 * will be initialized with useCurrentTime set to true.  This means that if the
 * format string only specified a date, then when the value is parsed, the formatter
 * will set the time to the current time minus the milliseconds.
 * <p/>
 * There are also properties for defaultHours, defaultMinutes and defaultSeconds.
 * These properties are used if the current time is not used.  Note that these
 * properties are ignored if the current time is used (that is useCurrentTime=true);
 */
public class DateTimeFormatter extends Formatter
{
    /** The format string used to format dates. */
    private String dateFormatString;
    
    /** The format string used to format times. */
    private String timeFormatString;
    
    /**
     * If useCurrentTime is true, when the value is parsed, the formatter
     * will set the time to the current time minus the milliseconds.
     */
    private boolean useCurrentTime;
    
    /** The default hours used when parsing if useCurrentTime is false */
    private int defaultHours;
    
    /** The default minutes used when parsing if useCurrentTime is false */
    private int defaultMinutes;
    
    /** The default seconds used when parsing if useCurrentTime is false */
    private int defaultSeconds;
    
    public DateTimeFormatter()
    {
        // Defaults to no date or time format, filling missing times from the current time, with
        // default hours, minutes and seconds all 0.
        this(null,null,true,0,0,0);
    }

    public DateTimeFormatter( String dateFormatString, String timeFormatString
                            , boolean useCurrentTime, int defaultHours, int defaultMinutes, int defaultSeconds
                            )
    {
        super(FormatType.DateTime,ValueType.DateTime);
        // Empty format strings are stored as null, so later null checks cover both the missing and
        // the empty case.
        this.dateFormatString = assertDefault(dateFormatString, null);
        this.timeFormatString = assertDefault(timeFormatString, null);
        this.useCurrentTime = useCurrentTime;
        this.defaultHours = defaultHours;
        this.defaultMinutes = defaultMinutes;
        this.defaultSeconds = defaultSeconds;
    }
    
    /** Sets whether the time is left out of the formatted value */
    public void setIgnoreTime( boolean ignoreTime )
    {
        // Only format reads this flag; parse and toJavaScript ignore it.
        this.ignoreTime = ignoreTime;
    }
    
    /** Gets a string which describes the format */
    public String getFormatString()
    {  return new StringBuffer().append(dateFormatString==null ? "" : dateFormatString).append(dateFormatString!=null && timeFormatString!=null ? " " : "").append(timeFormatString==null ? "" : timeFormatString).toString();
    }
    
    public String[] getDateFormatTokens()
    {
        // Date tokens come from DateFormatter; there are none when no date format is set.
        if ( dateFormatString==null )
            return null;
        
        DateFormatter df = new DateFormatter(dateFormatString);
        return df.getFormatTokens();
    }
    
    /** 
     * Gets separate tokens for the time format string.  Each token represents either a formatting
     * chunk or a delimiter (".", ":" or " "). 
     */
    public String[] getTimeFormatTokens()
    {
        return getFormatTokens(timeFormatString);
    }
      
    /**
     * Splits a format into alternating chunks and delimiters, e.g. "hh:mm:ss tt" gives delimiters
     * ":: " and chunks hh, mm, ss, tt, combined as hh : mm : ss " " tt.
     */
    private String[] getFormatTokens( String formatString )
    {
        if ( formatString==null )
            return null;
        
        String[] delimiters = new String[] {".",":"," "};
        // Inside the character class the dot is literal, so any run of '.', ':' or ' ' separates
        // chunks.
        Pattern pattern = Pattern.compile("[" + delimiters[0] + delimiters[1] + delimiters[2] + "]+" );
        
        // separate the delimiters from the format string
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        char[] charArray = new char[formatString.length()];
        formatString.getChars( 0, formatString.length(), charArray, 0 );
        // Each delimiter character is collected on its own and in order, so the i-th character of
        // sb belongs after the i-th chunk.
        for( int c=0; c<charArray.length; c++ )
        {
            for( int i=0; i<delimiters.length; i++ )
            {
                if ( charArray[c]==delimiters[i].charAt(0) )
                    sb.append( charArray[c] );
            }
        }
        
        if ( sb.length() > 0)
        {
            // divide the format pattern into nonDelimitedChunks
            String[] nonDelimitedChunks = pattern.split( formatString );
            
            // concat nonDelimitedChunks and delimitedChunks 
            int j = 0;
            // With 4 chunks and 3 delimiters the result holds 7 entries, chunk first.
            String[] combined = new String[nonDelimitedChunks.length + sb.length()];
            for( int i = 0; i < nonDelimitedChunks.length; i++)
            {
                combined[j] = nonDelimitedChunks[i];
                // Stops after the last chunk so no delimiter is written past the end of the array.
                if( j >= combined.length - 1 )
                    break;
                
                combined[j + 1] = sb.toString().substring(i,i + 1);
                j += 2;
            }
            return combined;
        }
        else
        {
            // A format without delimiters is a single token.
            return new String[]{formatString};
        }
    }    

    public String toJavaScript()
    {   
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        // Arguments are written in the constructor's parameter order; ignoreTime is not written.
        sb.append("new $.$DateTimeFmt(");
        sb.append( JSWriter.toJavaScript(dateFormatString) + "," );
        sb.append( JSWriter.toJavaScript(timeFormatString) + "," );
        sb.append( JSWriter.toJavaScript(useCurrentTime) + "," );
        sb.append( JSWriter.toJavaScript(defaultHours) + "," );
        sb.append( JSWriter.toJavaScript(defaultMinutes) + "," );
        sb.append( JSWriter.toJavaScript(defaultSeconds) );
        sb.append(")");
        return sb.toString();
    }
    
    public ValueImpl format( ValueImpl value )
    {
        // Null values are returned unchanged rather than formatted.
        if ( value.isNull() )
            return value;

        DateTimeDetailImpl dt = value.asDateTime();
        
        DateDetailImpl date = new DateDetailImpl(dt.getYear(),dt.getMonth(),dt.getDay());
        // With ignoreTime the time part is still written, as midnight in the time format.
        TimeDetailImpl time = new TimeDetailImpl(ignoreTime ? 0 : dt.getHours(),
                ignoreTime ? 0 : dt.getMinutes(),
                        ignoreTime ? 0 : dt.getSeconds());
        
        DateFormatter df = new DateFormatter(dateFormatString);        
        df.setStrictRules( true );
        TimeFormatter tf = new TimeFormatter(timeFormatString);
        
        ValueImpl dateString = df.format( new ValueImpl(date) );
        ValueImpl timeString = tf.format( new ValueImpl(time) );

        // Date and time are joined by one space, the same separator getFormatString uses and
        // getDateTimeValue splits on.
        return new ValueImpl( new StringBuffer().append(dateString.asString()).append(" ").append(timeString.asString()).toString() );
    }
    
    @Override
    public ValueImpl parse( ValueImpl value )
    {
        // Null and DateTime values need no conversion and are returned as they are.
        if ( value.isNull() || value.isDateTime() )
            return value;
        
        if ( value.isDate() )
        {
            DateDetailImpl date = value.asDate();
            
            // The current time is taken to the second; DateTimeDetailImpl holds no milliseconds.
            Calendar aCal = Localization.getCalendar(new Date());
            int hrs = useCurrentTime ? aCal.get(Calendar.HOUR_OF_DAY) : defaultHours;
            int min = useCurrentTime ? aCal.get(Calendar.MINUTE) : defaultMinutes;
            int sec = useCurrentTime ? aCal.get(Calendar.SECOND) : defaultSeconds;

            return new ValueImpl( new DateTimeDetailImpl(date.getYear(), date.getMonth(), date.getDay(),
                    hrs,min,sec) );
        }
        
        if ( value.isString() )
        {
            return parseDateTime( value.asString() );
        }
        
        // Types other than null, Date, DateTime and String are rejected as an invalid cast.
        throw new FormException( FormExceptionType.InvalidCast, ValueImpl.getDateTimeCastErrorMessage() );
    }
    
    private ValueImpl parseDateTime( String input )
    {
        String cleansedString = StringUtils.trimSpaces(input);
        
        // Without an AM or PM marker the whole string is first tried as a date alone.
        if ( cleansedString.indexOf("AM") == -1 && cleansedString.indexOf("am") == -1 &&
                cleansedString.indexOf("PM") == -1 && cleansedString.indexOf("pm") == -1 )
        {
            DateFormatter df = new DateFormatter(dateFormatString);        
            df.setStrictRules( true );
            try
            {
                ValueImpl dateValue = df.parse( new ValueImpl( cleansedString ) );
                
                String timeString;
                if ( useCurrentTime ) // use the current time if specified
                {
                    // The current time comes from the user's time zone and locale.
                    Calendar cal = Calendar.getInstance(UserContext.getTimeZone(), UserContext.getLocale());
                    // The time is built unpadded as H:M:S, e.g. 9:5:7, and passes through the same
                    // TimeFormatter as typed input.
                    timeString = new StringBuffer().append(Integer.toString( cal.get( Calendar.HOUR_OF_DAY) )).append(":")
                               .append(Integer.toString( cal.get(Calendar.MINUTE) )).append(":")
                               .append(Integer.toString( cal.get(Calendar.SECOND) )).toString();
                }
                else
                {
                    timeString = new StringBuffer().append(Integer.toString(defaultHours)).append(":").append(Integer.toString(defaultMinutes)).append(":").append(Integer.toString(defaultSeconds)).toString();
                }
                TimeFormatter tf = new TimeFormatter(timeFormatString);
                ValueImpl timeValue = tf.parse( new ValueImpl(timeString) );
                
                DateDetailImpl dateDetail = dateValue.asDate();
                TimeDetailImpl timeDetail = timeValue.asTime();
                DateTimeDetailImpl newDateTime =  
                        new DateTimeDetailImpl( dateDetail.getYear(),dateDetail.getMonth(),dateDetail.getDay(),
                                timeDetail.getHours(),timeDetail.getMinutes(),timeDetail.getSeconds());
                return new ValueImpl( newDateTime );
            }
            catch( Exception ignore )
            {
                // the whole string is not a date alone, so try to split it into a date and a time
                try
                {
                    return getDateTimeValue( cleansedString, cleansedString.length() );
                }
                catch( Exception ignore2 )
                {
                    // Any failure while splitting is reported as InvalidArgument.
                    throw new FormException( FormExceptionType.InvalidArgument, ValueImpl.getDateTimeCastErrorMessage() );
                }
            }
        }
        else
        {
            // strings containing AM or PM are split into a date and a time directly
            try
            {
                // A string with AM or PM must contain a time, so the date-only attempt is skipped.
                return getDateTimeValue(cleansedString, cleansedString.length() );
            }
            catch( Exception ignore )
            {
            }
         
            throw new FormException( FormExceptionType.InvalidArgument, ValueImpl.getDateTimeCastErrorMessage() );
        }
    }
    
    /**
     * Searches only the first searchEnd characters for the split; each retry shrinks searchEnd so
     * the next space to the left is tried.
     */
    private ValueImpl getDateTimeValue( String cleansedString, int searchEnd )
    {
        // the input must be separable into a date and a time at a space character
        int separatorIndex = 0;
        String values[] = new String[2];
        int i = searchEnd;
        while( i >= 0 )
        {
            // search for the last space character in the input, starting from the end
            if( Character.isSpaceChar( cleansedString.charAt( i - 1 ) ) )
            {
                // separatorIndex points one past the space, so the date ends at separatorIndex-1
                // and the time starts at separatorIndex.
                separatorIndex = i;
                break;
            }
            i--;
        }
        
        // if separator index is greater than 0, then the string most likely contains
        // both a date and a time.
        if( separatorIndex > 0 )
        {
            try
            {
                // For "1/2/2020 10:30 AM" the first try splits at index 15 into "1/2/2020 10:30"
                // and "AM"; after that fails, searchEnd=14 splits at index 9 into "1/2/2020" and
                // "10:30 AM".
                values[0] = cleansedString.substring(0, separatorIndex-1);
                values[1] = cleansedString.substring(separatorIndex, cleansedString.length() );
                // Unlike the date-only attempt, strict rules are not set on this DateFormatter.
                DateFormatter df = new DateFormatter(dateFormatString);
                ValueImpl dateValue = df.parse(new ValueImpl(values[0]));
                
                TimeFormatter tf = new TimeFormatter(timeFormatString);
                ValueImpl timeValue = tf.parse(new ValueImpl(values[1]));
                
                DateDetailImpl dateDetail = dateValue.asDate();
                TimeDetailImpl timeDetail = timeValue.asTime();
                
                DateTimeDetailImpl newDateTime =  
                    new DateTimeDetailImpl( dateDetail.getYear(),dateDetail.getMonth(),dateDetail.getDay(),
                            timeDetail.getHours(),timeDetail.getMinutes(),timeDetail.getSeconds());
                
                // Both of the sub parts parsed correctly, so return the parsed date and time.
                return new ValueImpl( newDateTime );
            }
            catch( Exception ignore )
            {   
                // checks whether the separator index is after the first space character in the input string
                if ( separatorIndex > cleansedString.indexOf(" ") )
                {
                    // Retries with the text before the current space, so a time containing spaces
                    // can be kept whole.
                    return getDateTimeValue( cleansedString, separatorIndex - 1 );
                }
                else
                {
                   throw new FormException( FormExceptionType.InvalidArgument, ValueImpl.getDateTimeCastErrorMessage() );
                }
            }           
        }
        else
        {   
            throw new FormException( FormExceptionType.InvalidArgument, ValueImpl.getDateTimeCastErrorMessage() ); 
        }
    }
    
    /** True if the time should not be included in the formatted date */
    private boolean ignoreTime = false;
    
}
