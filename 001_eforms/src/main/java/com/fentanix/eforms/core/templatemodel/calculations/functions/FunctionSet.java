/*
 * Implements the built-in function library for template calculations: operators, math and
 * statistics, logic, text, date and time, formatting, form-property and list functions. Each
 * function is a nested class whose constructor passes a parameter count to its base class (-1 for
 * those that loop over any number of arguments), and whose call method receives already evaluated
 * ValueImpl arguments and returns a new ValueImpl. Most functions signal unusable input with an
 * empty ValueImpl rather than an exception, usually by swallowing conversion errors. One shared
 * FunctionSet, created lazily by getInstance, registers one instance of each listed class in a
 * Hashtable keyed by lowercase name. getFunction looks names up there and registers an
 * empty-valued placeholder for unknown names. The variance family and PartLabel fetch other
 * functions through the same shared instance, and External does so through findFunction, so they
 * only work once the constructor has finished registering.
 */
package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.formatters.CharacterFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateTimeFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.NumberFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TextFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TimeFormatter;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.utilities.UrlEncoding;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a set of all supported template functions.  The FunctionSet instance is the sole factory for all
 * Function instances and as such acts as a kind of function registry.  FunctionSet follows the Singleton pattern.
 */
public class FunctionSet {
    //  -------------------------------------------------------------------------------------------------------------
    //
    //  Inner Class Definitions
    //

//  ---------- Mathematical Functions ----------

    private static class Add extends StandardFunction        //  +
    {
        /**
         * Declares two operands; call indexes parameters[0] and parameters[1] directly, so it
         * relies on the caller supplying both.
         */
        public Add()    { super(2); }
        /**
         * Plain numeric addition is tried first; when asNumber cannot convert an operand, the
         * exception is swallowed and the typed fallbacks below decide the result. So 2 + 3 gives
         * 5, a date plus 7 takes the date branch, and a null operand acts like zero next to a
         * number.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl va = parameters[0], vb = parameters[1];
            try
            {
                return new ValueImpl( va.asNumber() + vb.asNumber());
            }
            catch( Throwable t )    { }
//
//  Try to handle arguments that are no longer compatible for addition.  Use weak typing and treat null like zero
//  or empty string.
//
            boolean isNumberA = va.isNumberEquivalent(), isNumberB = vb.isNumberEquivalent();
            // The branches are tested in order and the first match wins; each date, time and
            // datetime case appears twice so that the number may stand on either side of the plus.
            if ( va.isNull() && isNumberB )  //  null + number --> number
                return new ValueImpl( vb.asNumber());
            else if ( vb.isNull() && isNumberA ) //  number + null --> number
                return new ValueImpl( va.asNumber());
            else if ( va.isDate() && isNumberB ) //  date + number --> date
                return addDateNumber( va.asDate(), vb.asNumber());
            else if ( vb.isDate() && isNumberA ) //  number + date --> date
                return addDateNumber( vb.asDate(), va.asNumber());
            else if ( va.isTime() && isNumberB ) //  time + number --> time
                return addTimeNumber( va.asTime(), vb.asNumber());
            else if ( vb.isTime() && isNumberA ) //  number + time --> time
                return addTimeNumber( vb.asTime(), va.asNumber());
            else if ( va.isDateTime() && isNumberB ) //  datetime + number --> datetime
                return addDateTimeNumber( va.asDateTime(), vb.asNumber());
            else if ( vb.isDateTime() && isNumberA ) //  number + datetime --> datetime
                return addDateTimeNumber( vb.asDateTime(), va.asNumber());
            // Reached for pairings with no rule, such as date + date or text + number; an empty
            // ValueImpl means no result rather than an error.
            return new ValueImpl();
        }
        /**
         * Adds whole days through a Calendar in the user's time zone and locale, so month and year
         * boundaries roll over: 30 Jan + 3 gives 2 Feb. The int cast truncates the count, so 2.9
         * adds 2 days and -1.5 subtracts 1.
         */
        private ValueImpl addDateNumber( DateDetailImpl vda, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year = vda.getYear(), month = vda.getMonth(), day = vda.getDay();
            // DateDetailImpl months are 1-based while Calendar months are 0-based, hence month-1.
            c.set( year, month-1, day );
            c.add( Calendar.DAY_OF_YEAR, (int)vnb );
            return new ValueImpl( new DateDetailImpl( c ));
        }
        /**
         * The number counts seconds here. The time is placed on a fixed date only so that the
         * Calendar has a full timestamp to shift; adding 3600 to 23:30:00 rolls past midnight and
         * the calendar's clock then reads 00:30:00.
         */
        private ValueImpl addTimeNumber( TimeDetailImpl vta, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int hours = vta.getHours(), minutes = vta.getMinutes(), seconds = vta.getSeconds();
            c.set( 1960, Calendar.NOVEMBER, 6, hours, minutes, seconds );
            c.add( Calendar.SECOND, (int)vnb );
            return new ValueImpl( new TimeDetailImpl( c ));
        }
        /**
         * For a datetime the number counts seconds, not days as with a plain date, so adding 86400
         * moves one day ahead. Fractions are dropped by the int cast.
         */
        private ValueImpl addDateTimeNumber( DateTimeDetailImpl vdta, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year = vdta.getYear(), month = vdta.getMonth(), day = vdta.getDay();
            int hours = vdta.getHours(), minutes = vdta.getMinutes(), seconds = vdta.getSeconds();
            c.set( year, month-1, day, hours, minutes, seconds );
            c.add( Calendar.SECOND, (int)vnb );
            return new ValueImpl( new DateTimeDetailImpl( c ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Subtract extends StandardFunction   //  -
    {
        /**
         * Mirrors Add: numeric subtraction first, then typed fallbacks. Unlike Add the operand
         * order matters, so only the left side may be a date, time or datetime; number - date has
         * no rule and yields an empty value.
         */
        public Subtract()       { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl va = parameters[0], vb = parameters[1];
            try
            {
                return new ValueImpl( va.asNumber() - vb.asNumber());
            }
            catch( Throwable e )    { }
//
//  Try to handle arguments that are no longer compatible for subtraction.  Use weak typing and treat null like zero
//  or empty string.
//
            boolean isNumberA = va.isNumberEquivalent(), isNumberB = vb.isNumberEquivalent();
            // null - 5 negates the number and gives -5, while 5 - null gives 5.
            if ( va.isNull() && isNumberB ) //  null - number --> number
                return new ValueImpl( -vb.asNumber());
            else if ( vb.isNull() && isNumberA ) //  number - null --> number
                return new ValueImpl( va.asNumber());
            // Two values of the same kind give a difference (whole days for dates, seconds for
            // times and datetimes); a number on the right shifts the left value back by that many
            // days or seconds.
            if ( va.isDate())
            {
                if ( vb.isDate())
                    return subtractDates( va.asDate(), vb.asDate());
                else if ( isNumberB )
                    return subtractDateNumber( va.asDate(), vb.asNumber());
            }
            if ( va.isTime())
            {
                if ( vb.isTime())
                    return subtractTimes( va.asTime(), vb.asTime());
                else if ( isNumberB )
                    return subtractTimeNumber( va.asTime(), vb.asNumber());
            }
            if ( va.isDateTime())
            {
                if ( vb.isDateTime())
                    return subtractDateTimes( va.asDateTime(), vb.asDateTime());
                else if ( isNumberB )
                    return subtractDateTimeNumber( va.asDateTime(), vb.asNumber());
            }
            return new ValueImpl();
        }
        /**
         * Builds both dates at midnight through Localization.getCalendar and divides the
         * millisecond gap by the length of a day, so the result is a whole day count truncated
         * toward zero: 10 Mar minus 1 Mar gives 9, and the reverse gives -9.
         */
        private ValueImpl subtractDates( DateDetailImpl vda, DateDetailImpl vdb )
        {
            int amonth = vda.getMonth();
            int aday = vda.getDay();
            int ayear = vda.getYear();
            Calendar ac = Localization.getCalendar( ayear, amonth, aday, 0, 0, 0 );
            int bmonth = vdb.getMonth();
            int bday = vdb.getDay();
            int byear = vdb.getYear();
            Calendar bc = Localization.getCalendar( byear, bmonth, bday, 0, 0, 0 );
            long adays = ( ac.getTimeInMillis() - bc.getTimeInMillis()) / 86400000L;   //  86400000 = 1000 * 60 * 60 * 24
            return new ValueImpl((int)adays );
        }
        /**
         * Moves a date back by whole days, building the result from c.getTime() rather than from
         * the Calendar itself as Add does.
         */
        private ValueImpl subtractDateNumber( DateDetailImpl vda, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year = vda.getYear();
            int month = vda.getMonth();
            int day = vda.getDay();
            c.set( year, month-1, day );
            // The cast truncates the day count toward zero. 3.8 moves 3 days back; a negative count
            // moves forward in time.
            c.add( Calendar.DAY_OF_YEAR, -(int)vnb );
            return new ValueImpl( new DateDetailImpl( c.getTime()));
        }
        /**
         * Both times are set on the same fixed date, so the millisecond difference divided by 1000
         * is the gap in seconds: 10:00:00 minus 09:15:30 gives 2670. An earlier left time gives a
         * negative number instead of wrapping round midnight.
         */
        private ValueImpl subtractTimes( TimeDetailImpl vta, TimeDetailImpl vtb )
        {

            Calendar c1 = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int hours1 = vta.getHours(), minutes1 = vta.getMinutes(), seconds1 = vta.getSeconds();
            c1.set( 1960, Calendar.NOVEMBER, 6, hours1, minutes1, seconds1 );

            Calendar c2 = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int hours2 = vtb.getHours(), minutes2 = vtb.getMinutes(), seconds2 = vtb.getSeconds();
            c2.set( 1960, Calendar.NOVEMBER, 6, hours2, minutes2, seconds2 );
            return new ValueImpl(( c1.getTime().getTime() - c2.getTime().getTime()) / 1000L);
        }
        /**
         * Gives the signed gap in whole seconds between two datetimes, both read in the user's
         * time zone: 2 Jan 00:00 minus 1 Jan 23:00 gives 3600.
         */
        private ValueImpl subtractDateTimes( DateTimeDetailImpl vda, DateTimeDetailImpl vdb )
        {
            Calendar ac = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year = vda.getYear(), month = vda.getMonth(), day = vda.getDay();
            int hours = vda.getHours(), minutes = vda.getMinutes(), seconds = vda.getSeconds();
            ac.set( year, month-1, day, hours, minutes, seconds );

            Calendar bc = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            year = vdb.getYear();
            month = vdb.getMonth();
            day = vdb.getDay();
            hours = vdb.getHours();
            minutes = vdb.getMinutes();
            seconds = vdb.getSeconds();
            bc.set( year, month-1, day, hours, minutes, seconds );
            return new ValueImpl(( ac.getTime().getTime() - bc.getTime().getTime()) / 1000L );
        }
        /**
         * Shifts a time back by a number of seconds. (int)-vnb negates before truncating, which
         * gives the same whole-second amount as negating after: 2.5 becomes -2 either way.
         */
        private ValueImpl subtractTimeNumber( TimeDetailImpl vta, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int hours = vta.getHours();
            int minutes = vta.getMinutes();
            int seconds = vta.getSeconds();
            c.set( 1960, Calendar.NOVEMBER, 6, hours, minutes, seconds );
            c.add( Calendar.SECOND, (int)-vnb );
            return new ValueImpl( new TimeDetailImpl( c.getTime()));
        }
        /**
         * Same as subtractTimeNumber but on a full datetime, so crossing midnight changes the
         * date: 1 Jan 00:00:10 minus 20 gives 31 Dec 23:59:50 of the previous year.
         */
        private ValueImpl subtractDateTimeNumber( DateTimeDetailImpl vdta, double vnb )
        {
            Calendar c = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year = vdta.getYear();
            int month = vdta.getMonth();
            int day = vdta.getDay();
            int hours = vdta.getHours();
            int minutes = vdta.getMinutes();
            int seconds = vdta.getSeconds();
            c.set( year, month-1, day, hours, minutes, seconds );
            c.add( Calendar.SECOND, (int)-vnb );
            return new ValueImpl( new DateTimeDetailImpl( c.getTime()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Multiply extends StandardFunction   //  *
    {
        /**
         * Numeric only: any operand that asNumber cannot convert makes the result empty, and none
         * of the null or date fallbacks of Add apply here.
         */
        public Multiply()       { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                return new ValueImpl( va.asNumber() * vb.asNumber());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Divide extends StandardFunction     //  /
    {
        /**
         * A zero divisor returns an empty value instead of an infinity. The divisor is converted
         * first, so a divisor that cannot convert and a zero divisor end the same way.
         */
        public Divide()     { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                double vb_ = vb.asNumber();
                if ( vb_ != 0 )
                    return new ValueImpl( va.asNumber() / vb_ );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DIV extends StandardFunction        //  \
    {
        /**
         * Integer division rounded down with Math.floor rather than toward zero: 7 \ 2 gives 3,
         * and -7 \ 2 gives floor(-3.5) = -4.
         */
        public DIV()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                double vb_ = vb.asNumber();
                if ( vb_ != 0 )
                    return new ValueImpl( Math.floor( va.asNumber() / vb_ ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MOD extends StandardFunction        //  MOD
    {
        /**
         * Uses Java's % on doubles, whose result takes the sign of the dividend: 7 MOD 3 is 1, -7
         * MOD 3 is -1, and 5.5 MOD 2 is 1.5. A zero divisor gives empty.
         */
        public MOD()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                double vb_ = vb.asNumber();
                if ( vb_ != 0 )
                    return new ValueImpl( va.asNumber() % vb_ );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Power extends StandardFunction      //  ^
    {
        /**
         * Math.pow returns NaN for a negative base with a fractional exponent, and that NaN is
         * wrapped like any other result because no exception is raised.
         */
        public Power()  { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0];
                ValueImpl vb = parameters[1];
                return new ValueImpl( Math.pow( va.asNumber(), vb.asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Percent extends StandardFunction    //  %
    {
        /**
         * Postfix percent: 25% becomes 0.25.
         */
        public Percent( )   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0];
                return new ValueImpl( va.asNumber() / 100.0 );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AND extends StandardFunction        //  AND
    {
        /**
         * Both operands must be boolean-equivalent or the result is empty. The arguments arrive
         * already evaluated, so the && only skips the second conversion, not any template work.
         */
        public AND()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isBooleanEquivalent() && parameters[1].isBooleanEquivalent())
            {
                boolean value = parameters[0].asBoolean() && parameters[1].asBoolean();
                return new ValueImpl( value );
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class OR extends StandardFunction         //  OR
    {
        /**
         * Needs only one boolean-equivalent operand; forceBoolean then coerces each side, so the
         * other operand does not block the result as it would in AND. Two non-boolean operands
         * give empty.
         */
        public OR()     { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isBooleanEquivalent() || parameters[1].isBooleanEquivalent())
            {
                boolean value = parameters[0].forceBoolean() || parameters[1].forceBoolean();
                return new ValueImpl( value );
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Not extends StandardFunction        //  NOT
    {
        /**
         * Coerces with forceBoolean and does not check isBooleanEquivalent first, so unlike AND it
         * does not return empty for non-boolean input.
         */
        public Not()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( !parameters[0].forceBoolean());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Equal extends StandardFunction      //  =
    {
        /**
         * How mixed types and nulls compare is decided by ValueImpl.equals, not here.
         */
        public Equal()  { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( parameters[0].equals( parameters[1] ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class NotEqual extends StandardFunction   //  <>
    {
        /**
         * Plain negation of the equals result used by Equal.
         */
        public NotEqual()   { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( !parameters[0].equals( parameters[1] ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class LessOrEqual extends StandardFunction    //  <=
    {
        /**
         * The four ordering operators all use compareTo, so they agree with each other and with
         * MIN, MAX, RANGE, BETWEEN and WITHIN, which rank values through the same method.
         */
        public LessOrEqual()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // compareTo gives the order by its sign (texts compare by their first different character).
            return new ValueImpl( parameters[0].compareTo( parameters[1] ) <= 0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class GrtOrEqual extends StandardFunction     //  >=
    {
        public GrtOrEqual() { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // compareTo gives the order by its sign (texts compare by their first different character).
            return new ValueImpl( parameters[0].compareTo( parameters[1] ) >= 0);
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Less extends StandardFunction       //  <
    {
        public Less()   { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // compareTo gives the order by its sign.
            return new ValueImpl( parameters[0].compareTo( parameters[1] ) < 0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Grt extends StandardFunction        //  >
    {
        public Grt()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // compareTo gives the order by its sign.
            return new ValueImpl( parameters[0].compareTo( parameters[1] ) > 0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Cat extends StandardFunction        //  CAT
    {
        /**
         * Text concatenation operator. Only when both operands are null is the result empty; a
         * single null operand still contributes whatever its asString gives.
         */
        public Cat()    { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAllNull( parameters ))
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString() + parameters[1].asString());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeListBraces extends StandardFunction     // {}: Create array of mixed depth/height
    {
        public MakeListBraces()
        {
            super( -1 );
            defaultAtOnce = true;
        }
        /**
         * Brace list literal {a, b, ...}; builds the list through the inherited createSubArray
         * with both flags false, the same call MakeColumn makes.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )    //    {}
        {
            return createSubArray( parameters, false, false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Negate extends StandardFunction        //    (unary -)
    {
        /**
         * Unary minus. A value asNumber cannot convert gives empty, so negating a date or text is
         * not supported.
         */
        public Negate() { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( -parameters[0].asNumber());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Fact extends StandardFunction    //        FACT()
    {
        /**
         * Rounds the argument to the nearest integer first, so FACT(4.6) is 5! = 120. FACT(0) and
         * FACT(1) are 1 because the loop never runs, and negative input gives empty. The product
         * is held in an int.
         */
        public Fact()       { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int i = (int)Math.round( parameters[0].asNumber());
                if ( i >= 0 )
                {
                    int product = 1;
                    while( i > 1 ) product *= i--;
                    return new ValueImpl( product );
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Sign extends StandardFunction        // SIGN
    {
        /**
         * Returns 1.0, -1.0 or 0.0; a NaN fails both comparisons and ends as 0.0.
         */
        public Sign()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d > 0 )
                    return new ValueImpl( 1.0 );
                else if ( d < 0 )
                    return new ValueImpl( -1.0 );
                return new ValueImpl( 0.0 );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Sqrt extends StandardFunction        // SQRT
    {
        /**
         * Negative input returns empty instead of Math.sqrt's NaN.
         */
        public Sqrt()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d >= 0 )
                    return new ValueImpl( Math.sqrt( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Inv extends StandardFunction     // INV
    {
        /**
         * Reciprocal: INV(4) is 0.25. Zero returns empty instead of infinity.
         */
        public Inv()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d != 0 )
                    return new ValueImpl( 1.0 / d );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Int extends StandardFunction     // INT
    {
        /**
         * The int cast truncates toward zero, so INT(-2.7) is -2, not -3 as FLOOR gives.
         */
        public Int()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl(( int ) parameters[0].asNumber());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Frac extends StandardFunction        // FRAC
    {
        /**
         * Subtracts the truncated integer part, so the fraction keeps the sign of the input:
         * FRAC(-2.75) is -2.75 - (-2) = -0.75.
         */
        public Frac()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                return new ValueImpl( d - (int)d );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Round extends StandardFunction       // ROUND
    {
        /**
         * Scales by 10^places, adds 0.5 and floors, so halves round upward: ROUND(1.25, 1) gives
         * 13/10 = 1.3 and ROUND(-1.25, 1) gives -12/10 = -1.2. Negative places round left of the
         * point: ROUND(1234, -2) scales to 12.34, floors 12.84 to 12 and returns 1200. Places are
         * truncated to an int.
         */
        public Round()      { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                int places = (int)parameters[1].asNumber();
                double p = Math.pow( 10, places );
                d = Math.floor( (d * p) + 0.5 ) / p;
                return new ValueImpl( d );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Ceiling extends StandardFunction     // Ceiling
    {
        /**
         * Rounds toward positive infinity: CEILING(-2.5) is -2.
         */
        public Ceiling()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.ceil( parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Floor extends StandardFunction        // Floor
    {
        /**
         * Rounds toward negative infinity: FLOOR(-2.5) is -3, where INT gives -2.
         */
        public Floor()  { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.floor( parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Abs extends StandardFunction     // ABS
    {
        /**
         * A value asNumber cannot convert gives empty.
         */
        public Abs()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.abs( parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Markup extends StandardFunction      // MARKUP
    {
        /**
         * Markup relative to the first argument (cost): MARKUP(80, 100) is (100 - 80) / 80 = 0.25.
         * A zero cost returns empty; the second value goes through forceNumber, so it is coerced
         * rather than rejected.
         */
        public Markup() { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d1 = parameters[0].asNumber();
                if ( d1 != 0 )
                {
                    double d2 = parameters[1].forceNumber();
                    return new ValueImpl(( d2 - d1 ) / d1 );
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Margin extends StandardFunction      // MARGIN
    {
        /**
         * Margin relative to the second argument (price): MARGIN(80, 100) is (100 - 80) / 100 =
         * 0.2. A zero price returns empty, and unlike MARKUP both values go through asNumber.
         */
        public Margin() { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d2 = parameters[1].asNumber();
                if ( d2 != 0 )
                {
                    double d1 = parameters[0].asNumber();
                    return new ValueImpl(( d2 - d1 ) / d2 );
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Trunc extends StandardFunction       // TRUNC
    {
        /**
         * Truncates by cutting the text form of the number after a given count of decimal digits,
         * not by arithmetic. The separator comes from the user's localization, and the cut text is
         * parsed with Double.valueOf; any parse failure yields empty.
         */
        public Trunc()  { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                String s1 = parameters[0].asString();
                String decPt = String.valueOf(UserContext.getLocalization().getDecimalSeparator());
                int oldDecPt = s1.indexOf( decPt );
                if ( oldDecPt != -1 )
                {
                    // decPos is the exclusive end index of the kept text: for "3.14159" with 2
                    // digits the separator sits at 1, so decPos is 4 and "3.14" is kept. When the
                    // text is not longer than decPos, the whole text is parsed unchanged.
                    int decPos = oldDecPt + (int)parameters[1].asNumber() + 1;
                    if ( s1.length() > decPos )
                        return new ValueImpl(Double.valueOf( s1.substring( 0, decPos )).doubleValue());
                }
                return new ValueImpl(Double.valueOf( s1 ).doubleValue());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Sum extends StandardFunction     // SUM()
    {
        /**
         * Adds every value asNumber accepts and skips the rest. The result is empty only when no
         * argument converted, so SUM over nothing but unconvertible values is empty while SUM(0)
         * is 0.
         */
        public Sum()    { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            boolean numFlag = false;
            double result = 0;
            for( int i = 0; i < parameters.length; i++ )
            {
                try
                {
                    result += parameters[i].asNumber();
                    numFlag = true;
                }
                catch( Throwable e )    { }
            }
            return numFlag ? new ValueImpl( result ) : new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Min extends StandardFunction     // MIN()
    {
        /**
         * Starts from the first argument and takes any later non-null argument that compareTo
         * ranks lower. A null never replaces a value, but a null in first place is replaced by the
         * first non-null: MIN(null, 5, 2) gives 5, then 2. Ties keep the earlier value.
         */
        public Min()    { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl result = parameters[0];
            for( int i = 1; i < parameters.length; i++ )
            {
                if ( !parameters[i].isNull() && ( result.isNull() || parameters[i].compareTo( result ) < 0 ))
                    result = parameters[i];
            }
            return result;
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Max extends StandardFunction     // MAX()
    {
        /**
         * Starts from an empty value, so all-null input returns empty; otherwise the
         * compareTo-greatest non-null argument is kept, with ties keeping the earlier one.
         */
        public Max()    { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl result = new ValueImpl();
            for( int i = 0; i < parameters.length; i++ )
            {
                if ( !parameters[i].isNull() && ( result.isNull() || parameters[i].compareTo( result ) > 0 ))
                    result = parameters[i];
            }
            return result;
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class RunningTotal extends StandardFunction    // RUNNINGTOTAL()
    {
        public RunningTotal()
        {
            super( 2 );
            defaultAtOnce = true;
        }
        /**
         * Takes a starting total and a list, and returns a list of the same length holding
         * cumulative sums. Start 10 with {1, 2, x, 3} gives {11, 13, empty, 16}: an entry asNumber
         * rejects becomes an empty slot and leaves the total unchanged. The start uses
         * forceNumber, so it is coerced rather than rejected.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ArrayList results = new ArrayList();
            double total = parameters[0].forceNumber();
            ValueImpl[] values = parameters[1].asArray();
            for( int i = 0; i < values.length; i++ )
            {
                try
                {
                    total += values[i].asNumber();
                    results.add(new ValueImpl( total ));
                }
                catch( Throwable e )
                {
                    results.add(new ValueImpl());
                }
            }
            return new ValueImpl(( ValueImpl[])results.toArray(new ValueImpl[ results.size()] ), false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Random extends StandardFunction      // RANDOM()
    {
        /**
         * Both bounds are truncated to whole numbers and ordered with max and min, so RANDOM(5.9,
         * 1.2) draws from 1 up to but not including 5, since nextDouble lies in [0, 1). Equal
         * bounds return that bound. The draw uses the class-wide random field.
         */
        public Random() { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double p1 = parameters[0].asNumber(), p2 = parameters[1].asNumber();
                double upper = (int)Math.max( p1, p2 );
                double lower = (int)Math.min( p1, p2 );
                return new ValueImpl(lower + random.nextDouble() * ( upper - lower ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class NumForm extends StandardFunction     // NUMBER()
    {
        /**
         * Formats a number with a mask; the arguments are value, mask and an auto-decimal flag.
         * Overflow text is left null and automatic currency symbols off. A null value returns
         * empty before any formatter is built, and formatter errors are swallowed.
         */
        public NumForm()    { super(3); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                if ( parameters[0].isNull())
                    return new ValueImpl();
                String  mask = parameters[1].asString(),
                        overflow = null;
                boolean autoSymbol = false, autoDecimal = parameters[2].forceBoolean();
                NumberFormatter nf = new NumberFormatter( mask, overflow, autoSymbol, autoDecimal, false );
                return nf.format( parameters[0] );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Count extends StandardFunction       // Count()
    {
        /**
         * Counts the non-null arguments of any type, so text and dates are counted too, unlike
         * MEAN, which needs numbers.
         */
        public Count()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                if ( !parameters[i].isNull())
                    count++;
            }
            return new ValueImpl( count );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Mean extends StandardFunction        // MEAN()
    {
        /**
         * Arithmetic mean of the arguments asNumber accepts; the others are left out of both sum
         * and count, so MEAN(2, text, 4) is 3. With no convertible argument the result is empty.
         * VAR and its relatives reuse this function through the registry.
         */
        public Mean()   { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            double sum = 0;
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                try
                {
                    sum += parameters[i].asNumber();
                    count++;
                }
                catch( Throwable e )    { }
            }
            return ( count > 0 ) ? new ValueImpl( sum / count ) : new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Median extends StandardFunction      // MEDIAN()
    {
        /**
         * Collects the convertible numbers, sorts them and picks the middle: {4, 1, 3} sorts to 1,
         * 3, 4 with mid 1, giving 3; {4, 1, 3, 2} sorts to 1, 2, 3, 4 with mid 2, averaging
         * list[1] and list[2] to 2.5.
         */
        public Median() { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ArrayList al = new ArrayList();
            for( int i = 0; i < parameters.length; i++ )
            {
                try
                {
                    al.add(new Double( parameters[i].asNumber()));
                }
                catch( Throwable e )    { }
            }
            if ( al.size() > 0 )
            {
                Double[] list = ( Double[])al.toArray( new Double[ al.size() ] );
                Arrays.sort( list );
                int mid = list.length / 2;
                if (( list.length % 2 ) == 0 )
                    return new ValueImpl(( list[ mid - 1].doubleValue() + list[ mid ].doubleValue()) / 2 );
                else
                    return new ValueImpl( list[ mid ].doubleValue());
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class GMean extends StandardFunction       // GMEAN()
    {
        /**
         * Geometric mean over positive values only; zero, negative and unconvertible values are
         * skipped. GMEAN(2, 8) multiplies to 16 and takes the 1/2 power, giving 4.
         */
        public GMean()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            double product = 1;
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                try
                {
                    double d = parameters[i].asNumber();
                    if ( d > 0 )
                    {
                        product *= d;
                        count++;
                    }
                }
                catch( Throwable e )    { }
            }
            return ( count > 0 ) ? new ValueImpl( Math.pow( product, 1.0 / count )) : new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class HMean extends StandardFunction       // HMEAN()
    {
        /**
         * Harmonic mean over nonzero values: HMEAN(2, 6) sums 1/2 + 1/6 = 2/3 and returns 2 /
         * (2/3) = 3. With no counted values, or when reciprocals of mixed signs cancel to exactly
         * zero, the result is empty.
         */
        public HMean()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            double invProduct = 0;
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                try
                {
                    if ( parameters[i].asNumber() != 0 )
                    {
                        invProduct += 1 / parameters[i].asNumber();
                        count++;
                    }
                }
                catch( Throwable e )    { }
            }
            return ( invProduct != 0 ) ? new ValueImpl( count / invProduct ) : new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Range extends StandardFunction       // RANGE()
    {
        /**
         * Finds the compareTo-smallest and largest non-null arguments, starting from the first
         * one, then subtracts them as numbers: RANGE(3, 9, 5) is 6. Fewer than two non-null
         * values, or extremes asNumber cannot convert, give 0.0 rather than empty.
         */
        public Range()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl min = parameters[0];
            ValueImpl max = min;
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                if ( !parameters[i].isNull())
                {
                    if ( min.compareTo( parameters[i] ) > 0 )
                        min = parameters[i];
                    if ( max.compareTo( parameters[i] ) < 0 )
                        max = parameters[i];
                    count++;
                }
            }
            if ( count > 1)
            {
                try
                {
                    return new ValueImpl( max.asNumber() - min.asNumber());
                }
                catch( Throwable e )    { }
            }
            return new ValueImpl(0.0);
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Var extends StandardFunction     // VAR()
    {
        /**
         * Sample variance: gets the mean from the registered Mean function, sums the squared
         * deviations of the convertible values and divides by n - 1. VAR(2, 4, 6): mean 4, squares
         * 4 + 0 + 4 = 8, result 8 / 2 = 4. A single value gives 0.0; no numbers at all gives
         * empty.
         */
        public Var()    { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // Relies on the name "Mean" resolving to the Mean instance registered in the
            // constructor.
            ValueImpl meanValue = ((Mean)
                FunctionSet.getInstance().getFunction( "Mean" )).call( form, parameters );
            if ( !meanValue.isNull())
            {
                double mean = meanValue.asNumber(), sum = 0;
                int count = 0;
                for( int i = 0; i < parameters.length; i++ )
                {
                    try
                    {
                        sum += Math.pow( parameters[i].asNumber() - mean, 2 );
                        count++;
                    }
                    catch( Throwable e )    { }
                }
                return( count > 1 ) ? new ValueImpl( sum / ( count - 1)) : new ValueImpl(0.0);
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class PVar extends StandardFunction        // PVAR()
    {
        /**
         * Population variance: same steps as VAR but divides by n, so PVAR(2, 4, 6) is 8 / 3. A
         * single value still gives 0.0 through the count > 1 test.
         */
        public PVar()   { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl meanValue = ((Mean)
                FunctionSet.getInstance().getFunction( "Mean" )).call( form, parameters );
            if ( !meanValue.isNull())
            {
                double mean = meanValue.asNumber(), sum = 0;
                int count = 0;
                for( int i = 0; i < parameters.length; i++ )
                {
                    try
                    {
                        sum += Math.pow( parameters[i].asNumber() - mean, 2 );
                        count++;
                    }
                    catch( Throwable e )    { }
                }
                return( count > 1 ) ? new ValueImpl( sum / count ) : new ValueImpl(0.0);
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class StDev extends StandardFunction       // STDEV()
    {
        /**
         * Square root of the sample variance: STDEV(2, 4, 6) is sqrt(8 / 2) = 2.
         */
        public StDev()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl meanValue = ((Mean)
                FunctionSet.getInstance().getFunction( "Mean" )).call( form, parameters );
            if ( !meanValue.isNull())
            {
                double mean = meanValue.asNumber(), sum = 0;
                int count = 0;
                for( int i = 0; i < parameters.length; i++ )
                {
                    try
                    {
                        sum += Math.pow( parameters[i].asNumber() - mean, 2 );
                        count++;
                    }
                    catch( Throwable e )    { }
                }
                return( count > 1 ) ? new ValueImpl( Math.sqrt( sum / ( count - 1))) : new ValueImpl(0.0);
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class PStDev extends StandardFunction      // PSTDEV()
    {
        /**
         * Square root of the population variance: PSTDEV(2, 4, 6) is sqrt(8 / 3), about 1.633.
         */
        public PStDev() { super(-1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl meanValue = ((Mean)
                FunctionSet.getInstance().getFunction( "Mean" )).call( form, parameters );
            if ( !meanValue.isNull())
            {
                double mean = meanValue.asNumber(), sum = 0;
                int count = 0;
                for( int i = 0; i < parameters.length; i++ )
                {
                    try
                    {
                        sum += Math.pow( parameters[i].asNumber() - mean, 2 );
                        count++;
                    }
                    catch( Throwable e )    { }
                }
                return( count > 1 ) ? new ValueImpl( Math.sqrt( sum / count )) : new ValueImpl(0.0);
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class SumSq extends StandardFunction       // SUMSQ ()
    {
        /**
         * Sum of squares of the convertible values: SUMSQ(3, 4) is 9 + 16 = 25. Empty when nothing
         * converts.
         */
        public SumSq()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            double sum = 0;
            int count = 0;
            for( int i = 0;  i < parameters.length; i++ )
            {
                try
                {
                    sum += Math.pow( parameters[i].asNumber(), 2 );
                    count++;
                }
                catch( Throwable e )    { }
            }
            return ( count > 0 ) ? new ValueImpl( sum ) : new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Sin extends StandardFunction     //                  SIN()
    {
        /**
         * The argument is in radians, as Math.sin expects: SIN(PI / 2) is 1.
         */
        public Sin()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                return new ValueImpl( Math.sin( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Cos extends StandardFunction     //                  COS()
    {
        /**
         * The argument is in radians: COS(0) is 1.
         */
        public Cos()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                return new ValueImpl( Math.cos( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Tan extends StandardFunction     //                  Tan()
    {
        /**
         * Radians; near odd multiples of pi/2 Math.tan returns very large values rather than
         * failing.
         */
        public Tan()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                return new ValueImpl( Math.tan( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class ASin extends StandardFunction        //                  Arcsine()
    {
        /**
         * Inputs outside [-1, 1] return empty instead of NaN; results lie from -pi/2 to pi/2
         * radians.
         */
        public ASin()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if (( d < -1.0 ) || ( d > 1.0 ))
                    return new ValueImpl();
                return new ValueImpl( Math.asin( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class ACos extends StandardFunction        //                  Arc Cosine()
    {
        /**
         * Inputs outside [-1, 1] return empty instead of NaN; results lie from 0 to pi radians.
         */
        public ACos()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if (( d < -1.0 ) || ( d > 1.0 ))
                    return new ValueImpl();
                return new ValueImpl( Math.acos( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class ATan extends StandardFunction        //                  ARCTAN()
    {
        /**
         * Accepts any number; the result lies between -pi/2 and pi/2 radians.
         */
        public ATan()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                return new ValueImpl( Math.atan( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Pi extends ConstantValueFunction    // PI
    {
        /**
         * Passes Math.PI to the constant base class; the function takes no arguments.
         */
        private Pi()    { super( new ValueImpl( Math.PI )); }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Log extends StandardFunction     //                  LOG()
    {
        /**
         * Natural logarithm (base e): LOG(e) is 1. Zero or negative input returns empty.
         */
        public Log()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d > 0 )
                    return new ValueImpl( Math.log( d ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class ALog extends StandardFunction        //                  ALOG()
    {
        /**
         * Ten raised to the argument: ALOG(2) is 100.
         */
        public ALog()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.pow( 10, parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class LogN extends StandardFunction        //                  LOGN()
    {
        /**
         * Logarithm of the first argument in the base given by the second, by the change-of-base
         * ratio: LOGN(8, 2) is ln 8 / ln 2 = 3. A non-positive value or base returns empty; base 1
         * divides by ln 1 = 0.
         */
        public LogN()   { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double x = parameters[0].asNumber(), b = parameters[1].asNumber();
                if (( x > 0 ) && ( b > 0 ))
                {
                    return new ValueImpl( Math.log( x ) / Math.log( b ));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class ALogN extends StandardFunction       //                  ALOGN()
    {
        /**
         * Raises the second argument to the power of the first, the inverse of LOGN: ALOGN(3, 2)
         * is 2^3 = 8.
         */
        public ALogN()  { super(2); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.pow(parameters[1].asNumber(), parameters[0].asNumber() ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Ln extends StandardFunction      //                  LN()
    {
        /**
         * Divides the natural log by ln 10, so the result is the base-10 logarithm: LN(100) is 2.
         * Non-positive input returns empty.
         */
        public Ln() { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d > 0 )
                    return new ValueImpl( Math.log( d ) / Math.log( 10.0 ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Ln1 extends StandardFunction     //                  LN1()
    {
        /**
         * Computes exactly what LN computes, the base-10 logarithm: LN1(1000) is 3.
         */
        public Ln1()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                double d = parameters[0].asNumber();
                if ( d > 0 )
                    return new ValueImpl( Math.log( d ) / Math.log( 10.0 ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Exp extends StandardFunction     //                  EXP()
    {
        /**
         * e raised to the argument: EXP(1) is Math.E.
         */
        public Exp()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.exp( parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Exp1 extends StandardFunction        //                  EXP1()
    {
        /**
         * Same computation as EXP.
         */
        public Exp1()   { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( Math.exp( parameters[0].asNumber()));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class e extends ConstantValueFunction      //                  e
    {
        /**
         * Passes Math.E to the constant base class; the function takes no arguments.
         */
        private e() { super( new ValueImpl( Math.E )); }
    }
//  -------------------------------------------------------------------------------------------------------------
//
//                                              Logical Functions
//
//  -------------------------------------------------------------------------------------------------------------
    public static class AnyOf extends StandardFunction       // ANYOF ()
    {
        /**
         * Returns true at the first argument that asBoolean reads as true; arguments that cannot
         * convert are skipped. With none true, or no arguments, the result is false rather than
         * empty.
         */
        public AnyOf()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            for (int i = 0; i < parameters.length; i++ )
            {
                try
                {
                    if ( parameters[i].asBoolean())
                        return new ValueImpl( true );
                }
                catch( Throwable e )    { }
            }
            return new ValueImpl( false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class AllOf extends StandardFunction       // ALLOF ()
    {
        /**
         * Nulls are ignored; any other argument that is false or cannot convert makes the result
         * false at once. True needs at least one non-null true value, so ALLOF(null, null) is
         * false.
         */
        public AllOf()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int count = 0;
            for ( int i = 0; i < parameters.length; i++ )
            {
                if ( !parameters[i].isNull())
                {
                    try
                    {
                        if ( parameters[i].asBoolean())
                            count++;
                        else
                            return new ValueImpl( false );
                    }
                    catch( Throwable e ) { return new ValueImpl( false ); }
                }
            }
            return new ValueImpl( count > 0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class OneOf extends StandardFunction       // ONEOF ()
    {
        /**
         * True only when exactly one argument converts to true: ONEOF(true, false, true) counts 2
         * and gives false. Unconvertible arguments count as not true.
         */
        public OneOf()  { super( -1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int count = 0;
            for ( int i = 0; i < parameters.length; i++ )
            {
                try
                {
                    if ( parameters[i].asBoolean())
                        count++;
                }
                catch( Throwable e ) { }
            }
            return new ValueImpl( count == 1 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Choose extends StandardFunction      // CHOOSE ()
    {
        public Choose()
        {
            super( -1);
            fixedParameterCount = 1;
        }
        /**
         * CHOOSE(n, v1, v2, ...) returns the n-th value after the index, the index truncated to
         * int: CHOOSE(2, a, b, c) gives b, and so does CHOOSE(2.9, a, b, c). Zero, negatives or an
         * index past the last value give empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int index = (int)parameters[0].asNumber();
                if ((( index > 0 ) && ( index < parameters.length )))
                    return parameters[index];
            }
            catch( Throwable e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Member extends StandardFunction  //    ISMEMBER()
    {
        public Member()
        {
            super( -1);
            fixedParameterCount = 1;
        }
        /**
         * Case-insensitive membership: the search value and each candidate both go through
         * ValueImpl.toLowerCase before equals, so MEMBER("A", "b", "a") is true.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl search = parameters[0].toLowerCase();
            for ( int i = 1; i < parameters.length; i++ )
            {
                if ( parameters[i].toLowerCase().equals( search ))
                    return new ValueImpl( true );
            }
            return new ValueImpl( false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class WhichMember extends StandardFunction     //    WHICHMEMBER()
    {
        public WhichMember()
        {
            super( -1);
            fixedParameterCount = 1;
        }
        /**
         * Returns the 1-based position among the candidates, because candidates start at
         * parameters[1]: WHICHMEMBER("b", "a", "B") gives 2. The first match wins, and no match
         * gives empty rather than 0.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            ValueImpl search = parameters[0].toLowerCase();
            for ( int i = 1; i < parameters.length; i++ )
            {
                if ( parameters[i].toLowerCase().equals( search ))
                    return new ValueImpl( i );
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class IsEmpty extends StandardFunction     // IsEmpty ()
    {
        /**
         * True when the argument is null by ValueImpl's own test.
         */
        public IsEmpty()    { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( parameters[0].isNull());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Between extends StandardFunction     // BETWEEN()
    {
        public Between()    { super(3); }
        /**
         * Exclusive range: the value must compare strictly above the first bound and strictly
         * below the second, so BETWEEN(5, 1, 10) is true and BETWEEN(1, 1, 10) false. The bounds
         * are not reordered, so BETWEEN(5, 10, 1) is false. The >= 1 and <= -1 tests read
         * compareTo's nonzero int results as strictly greater or less.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int compareToFirst = parameters[0].compareTo( parameters[1] );
            int compareToSecond = parameters[0].compareTo( parameters[2] );
            return new ValueImpl(( compareToFirst >= 1 ) && ( compareToSecond <= -1 ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class Within extends StandardFunction      // WITHIN ()
    {
        public Within() { super(3); }
        /**
         * Inclusive counterpart of BETWEEN: WITHIN(1, 1, 10) and WITHIN(10, 1, 10) are true.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int compareToFirst = parameters[0].compareTo( parameters[1] );
            int compareToSecond = parameters[0].compareTo( parameters[2] );
            return new ValueImpl(( compareToFirst >= 0 ) && ( compareToSecond <= 0 ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class IFT extends StandardFunction     // IFT ()
    {
        public IFT()    { super(2); }
        /**
         * Returns the second argument when the first reads as true, otherwise empty; a condition
         * asBoolean cannot convert is treated like false. Both arguments arrive already evaluated.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                return ( va.asBoolean()) ? vb : new ValueImpl();
            }
            catch ( Throwable e )
            {
                return new ValueImpl();
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    public static class IFTE extends StandardFunction        // IFTE ()
    {
        public IFTE()   { super(3); }
        /**
         * The else value is also returned when the condition cannot be converted, because the
         * catch returns parameters[2].
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                return ( va.asBoolean()) ? vb : parameters[2];
            }
            catch ( Throwable e )
            {
                return parameters[2];
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
//
//                                      Standard Text Functions
//
//  -------------------------------------------------------------------------------------------------------------
    private static class Length extends StandardFunction // Length()
    {
        public Length() { super(1); }
        /**
         * Length in UTF-16 chars of the value's text form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl(parameters[0].asString().length());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Concat extends StandardFunction // Concat()
    {
        public Concat() { super( -1); }
        /**
         * Joins the text forms of any number of arguments; empty only when every argument is null,
         * otherwise null arguments add their asString text.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAllNull( parameters ))
                return new ValueImpl();
            String result = "";
            for( int i = 0; i < parameters.length; i++ )
                result += parameters[i].asString();
            return new ValueImpl( result );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Mid extends StandardFunction // Mid()
    {
        public Mid()    { super(3); }
        /**
         * 1-based start: MID("abcdef", 2, 3) turns 2 into index 1 and returns "bcd". A start
         * outside the text or a count of zero or less gives empty; a count running past the end is
         * clipped, so MID("abc", 2, 10) is "bc".
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            String s1 = parameters[0].asString();
            int pos = ( int )parameters[1].forceNumber() - 1;
            int chars = ( int )parameters[2].forceNumber();
            if (( pos < 0 ) || ( pos >= s1.length()) || ( chars <= 0 ))
                return new ValueImpl();
            int endPos = Math.min( pos + chars, s1.length());
            return new ValueImpl( s1.substring( pos, endPos ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Left extends StandardFunction   // Left()
    {
        public Left()   { super(2); }
        /**
         * A count larger than the text is clipped, so LEFT("abc", 5) is "abc"; zero or negative
         * gives an empty value rather than an empty string.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            String s1 = parameters[0].asString();
            int chars = ( int )parameters[1].forceNumber();
            if ( chars <= 0 )
                return new ValueImpl();
            int endPos = Math.min( chars, s1.length());
            return new ValueImpl( s1.substring( 0, endPos ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Right extends StandardFunction  // Right()
    {
        public Right()  { super(2); }
        /**
         * Starts at length minus count, clamped to 0: RIGHT("abcdef", 2) starts at 6 - 2 = 4 and
         * returns "ef"; too large a count returns the whole text.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            String s1 = parameters[0].asString();
            int chars = ( int )parameters[1].forceNumber();
            if ( chars <= 0 )
                return new ValueImpl();
            int pos = Math.max( s1.length() - chars, 0 );
            return new ValueImpl( s1.substring( pos, s1.length()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Insert extends StandardFunction     // Insert()
    {
        public Insert() { super(3); }
        /**
         * The position counts the characters kept before the insertion point, clamped to
         * 0..length: INSERT("abcd", 2, "X") gives "abXd", and INSERT("abcd", 99, "X") appends.
         * Only all-null input gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAllNull( parameters ))
                return new ValueImpl();
            String s1 = parameters[0].asString();
            int pos = Math.min(Math.max( 0, (int)parameters[1].forceNumber()), s1.length());
            return new ValueImpl( s1.substring( 0, pos ) +
                parameters[2].asString() + s1.substring( pos ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Delete extends StandardFunction     // Delete()
    {
        public Delete() { super(3); }
        /**
         * 1-based start and a length, both clamped to the text: DELETE("abcdef", 2, 3) has pos 1
         * and len 3, removes "bcd" and gives "aef"; a length past the end deletes to the end. A
         * null source gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isNull())
                return new ValueImpl();
            String s1 = parameters[0].asString();
            int pos = Math.min(Math.max( 0, (int)parameters[1].forceNumber() - 1), s1.length());
            int len = Math.min(Math.max( 0, (int)parameters[2].forceNumber()), s1.length() - pos);
            return new ValueImpl( s1.substring( 0, pos ) + s1.substring( pos + len ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Replace extends StandardFunction    // Replace()
    {
        public Replace()    { super(4); }
        /**
         * Same clamping as DELETE, then puts the fourth argument where the removed span was:
         * REPLACE("abcdef", 2, 3, "XY") gives "aXYef". With length 0 it acts as a 1-based insert.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            String s1 = parameters[0].asString();
            int pos = Math.min(Math.max( 0, (int)parameters[1].forceNumber() - 1), s1.length());
            int len = Math.min(Math.max( 0, (int)parameters[2].forceNumber()), s1.length() - pos);
            return new ValueImpl( s1.substring( 0, pos ) + parameters[3].asString() + s1.substring( pos + len ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Pos extends StandardFunction        // Pos()
    {
        public Pos()    { super(2); }
        /**
         * The text searched for comes first and the text searched in second. The result is
         * 1-based, so POS("c", "abc") is 3, and a missing substring gives indexOf's -1 plus 1,
         * which is 0. Either argument null gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            int pos = parameters[1].asString().indexOf( parameters[0].asString());
            return new ValueImpl( pos + 1 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class BeginsWith extends StandardFunction     // BeginsWith()
    {
        public BeginsWith() { super(2); }
        /**
         * Case-sensitive test that the first argument starts with the second; either argument null
         * gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().startsWith( parameters[1].asString()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class EndsWith extends StandardFunction   // EndsWith()
    {
        public EndsWith()   { super(2); }
        /**
         * Case-sensitive test that the first argument ends with the second; either argument null
         * gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().endsWith( parameters[1].asString()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Contains extends StandardFunction     // Contains()
    {
        public Contains()   { super(2); }
        /**
         * Case-sensitive test that the second argument occurs in the first, the reverse order of
         * POS.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().indexOf( parameters[1].asString()) > -1 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Repeat extends StandardFunction     // Repeat()
    {
        public Repeat() { super(2); }
        /**
         * REPEAT("ab", 3) is "ababab". The count is truncated, and zero or negative gives an empty
         * string value rather than an empty ValueImpl.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            String s1 = parameters[0].asString();
            int copies = ( int )parameters[1].forceNumber();
            String s2 = "";
            for (int i = 0; i < copies; i++ ) s2 += s1;
            return new ValueImpl( s2 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Upper extends StandardFunction  // Upper()
    {
        public Upper()  { super(1); }
        /**
         * Uses String.toUpperCase with the JVM default locale, not the user's locale from
         * UserContext.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isNull())
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().toUpperCase());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Lower extends StandardFunction  // Lower()
    {
        public Lower()  { super(1); }
        /**
         * Uses String.toLowerCase with the JVM default locale, not the user's locale from
         * UserContext.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isNull())
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().toLowerCase());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Trim extends StandardFunction   // Trim()
    {
        public Trim()   { super(1); }
        /**
         * Anything that is not a string, numbers included, gives empty; trim removes leading and
         * trailing chars up to U+0020.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (!parameters[0].isString())
                return new ValueImpl();
            return new ValueImpl( parameters[0].asString().trim());
        }
    }

//  -------------------------------------------------------------------------------------------------------------
    private static class UpperFirst extends StandardFunction     // Capitalize()
    {
        /**
         * Delegates to TextFormatter in its "capFirstWord" mode; a null argument returns empty
         * before any formatter is built.
         */
        public UpperFirst() { super(1); }

        public ValueImpl call(FormImpl form, ValueImpl[] parameters) {
            if (parameters[0].isNull()) {
                return new ValueImpl();
            }

            return new TextFormatter("capFirstWord", "always", -1).format(parameters[0]);
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class UpperWords extends StandardFunction // Capitalize()
    {
        /**
         * Same as UpperFirst but with the "capAllWords" mode.
         */
        public UpperWords() { super(1); }
        public ValueImpl call(FormImpl form, ValueImpl[] parameters)
        {
            if (parameters[0].isNull())
                return new ValueImpl();

            //
            // Let the text formatter do the work.
            //
            return (new TextFormatter("capAllWords", "always", -1)).format(parameters[0]);
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Tokenize extends StandardFunction
    {
        public Tokenize()   { super(2); }
        /**
         * Splits the first argument on the pattern in the second through StringUtils.splitPattern
         * and returns the parts as a list of text values. A null argument gives an empty list
         * rather than an empty value.
         */
        public ValueImpl call(FormImpl form, ValueImpl[] parameters)
        {
            if (isAnyNull( parameters ))
                return new ValueImpl(new ValueImpl[0], false);

            String[] parts = StringUtils.splitPattern(parameters[0].asString(), parameters[1].asString());
            ValueImpl[]    value = new ValueImpl[parts.length];

            for (int i = 0 ; i < parts.length; i++){
                value[i] = new ValueImpl(parts[i]);
            }

            return new ValueImpl(value, false);
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Transliterate extends StandardFunction // Transliterate()
    {
        /**
         * Maps each char found in the match string to the char at the same index in the substitute
         * string; match chars beyond the substitute's length are deleted. TRANSLITERATE("hello",
         * "lo", "L") keeps match "l" and deletes "o", giving "heLL". A char listed twice in match
         * uses its first position, and extra substitute chars are unused.
         */
        public Transliterate() { super(3); }
        public ValueImpl call(FormImpl form, ValueImpl[] parameters)
        {
            String source = parameters[0].asString();
            String match = parameters[1].asString(), substitute = parameters[2].asString();
            String deleted = "";

            if (match.length() > substitute.length())
            {
                deleted = match.substring( substitute.length());
                match = match.substring(0, substitute.length());
            }

            String result = "";
            for (int i = 0; i < source.length(); i++)
            {
                char c = source.charAt( i );
                int j = match.indexOf( c );

                if (j == -1)
                {
                    if (deleted.indexOf( c ) == -1)
                        result += c;
                }
                else
                    result += substitute.charAt( j );
            }

            return new ValueImpl( result );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ASCIIChar extends StandardFunction  // AsciiChar()
    {
        /**
         * Makes a one-byte array from the number and decodes it with the platform default charset.
         * The byte cast keeps the low 8 bits, so 321 gives the same char as 65.
         */
        public ASCIIChar()  { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                byte[] buffer = new byte[] { (byte)parameters[0].asNumber() };
                return new ValueImpl( new String( buffer ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ASCIICode extends StandardFunction      // AsciiCode()
    {
        /**
         * Encodes the text as UTF-16BE and inspects the first char only: when its high byte is
         * zero the low byte is returned, so "A" and "Abc" both give 65. Chars above U+00FF give
         * empty, and because the low byte is a signed Java byte, chars from U+0080 to U+00FF come
         * back negative.
         */
        public ASCIICode()  { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                if ( !parameters[0].isNull())
                {
                    byte[] buffer = parameters[0].asString().getBytes( "UTF-16BE" );
                    if ( buffer[0] == 0 )
                        return new ValueImpl( buffer[1] );
                }
            }
            catch( UnsupportedEncodingException e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class CharForm extends StandardFunction       // CharForm ()
    {
        public CharForm()   { super(4); }
        /**
         * The arguments arrive as value, character set, overflow and font mask, while
         * CharacterFormatter takes character set, font mask and overflow, which is why the indices
         * are read as 1, 3, 2. The value goes through parse, not format.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                if (isAllNull( parameters ))
                    return new ValueImpl();
                String charSet = parameters[1].asString(), fontMask = parameters[3].asString(),
                    overflow = parameters[2].asString();
                CharacterFormatter cf = new CharacterFormatter( charSet, fontMask, overflow );
                return cf.parse( parameters[0] );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class URLEncode extends StandardFunction  // Encode()
    {
        public URLEncode()  { super(1); }
        /**
         * Encodes the text form of one value with UrlEncoding.encode.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters.length == 0 )
                return new ValueImpl();
            return new ValueImpl( UrlEncoding.encode( parameters[0].asString()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class URLEncoding extends StandardFunction    // URLEncoding()
    {
        public URLEncoding()    { super( -1); }
        /**
         * Builds a query string: the first argument is a comma-separated list of names, and each
         * following argument is the value for the name at the same position. Array values expand
         * into one pair per entry of asColumn. No arguments, or a name count that differs from the
         * value count, gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters.length == 0 )
                return new ValueImpl();
            String[] names = StringUtils.split( parameters[0].asString(), "," );
            if ( names.length != parameters.length - 1 )
                return new ValueImpl();
            String result = "";
            for ( int i = 0; i < names.length; i++ )
            {
                // Names "a,b" with values "x" and {"y", "z"} give a=x&b=y&b=z; the withAND flag is
                // false only for the very first pair, whether that comes from a plain value or the
                // first array entry.
                ValueImpl value = parameters[i + 1];
                if ( value.isArray())
                {
                    ValueImpl[] values = value.asColumn();
                    for ( int j = 0; j < values.length; j++ )
                        result += encodePair( names[i], values[j], ( i > 0 ) || ( j > 0 ));
                }
                else
                    result += encodePair( names[i], value, i > 0 );
            }
            return new ValueImpl( result );
        }
        /**
         * Encodes name and value separately and joins them with '=', prefixed by '&' when the pair
         * is not the first.
         */
        private String encodePair( String name, ValueImpl value, boolean withAND )
        {
            return ( withAND ? "&" : "" ) +
                UrlEncoding.encode( name ) + "=" + UrlEncoding.encode( value.asString());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
//
//                                      Date Functions
//
//  -------------------------------------------------------------------------------------------------------------
    private static class Today extends StandardFunction // Today()
    {
        public Today()  { super(0); }
        /**
         * Builds today's date from the current system clock.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( new DateDetailImpl( new Date()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DayOf extends StandardFunction  // DayOf()
    {
        public DayOf()  { super(1); }
        /**
         * Reads the day of month through asDateTime, so any value that converts to a datetime
         * works; a failed conversion gives empty. DateOf, TimeOf, MonthOf and YearOf follow the
         * same pattern.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getDay());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DateOf extends StandardFunction     // DateOf()
    {
        public DateOf() { super(1); }
        /**
         * Keeps year, month and day and drops the time of day.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dtd = parameters[0].asDateTime();
                int year = dtd.getYear();
                int month = dtd.getMonth();
                int day = dtd.getDay();
                return new ValueImpl( new DateDetailImpl( year, month, day ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TimeOf extends StandardFunction     // TimeOf()
    {
        public TimeOf() { super(1); }
        /**
         * Keeps hours, minutes and seconds and drops the date.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl td = parameters[0].asDateTime();
                int hours = td.getHours();
                int minutes = td.getMinutes();
                int seconds = td.getSeconds();
                return new ValueImpl( new TimeDetailImpl( hours, minutes, seconds ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MonthOf extends StandardFunction        // MonthOf()
    {
        public MonthOf()    { super(1); }
        /**
         * Returns the 1-based month held in DateTimeDetailImpl, the numbering MONTHNAME expects.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getMonth());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class YearOf extends StandardFunction     // YearOf()
    {
        public YearOf() { super(1); }
        /**
         * Returns the year field of the converted datetime.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getYear());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MonthName extends StandardFunction  // MonthName ()
    {
        public MonthName()  { super(1); }
        /**
         * Shifts a month number 1-12 to 0-11 to index the localized names, Calendar.JANUARY and
         * Calendar.DECEMBER being 0 and 11. MONTHNAME(0) or MONTHNAME(13) gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int i = (int)parameters[0].asNumber() - 1;
                if (( i >= Calendar.JANUARY ) && ( i <= Calendar.DECEMBER ))
                    return new ValueImpl(UserContext.getLocalization().getMonths()[ i ] );
            }
            catch( Throwable e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MonthAbbrev extends StandardFunction    // MonthAbbrev()
    {
        public MonthAbbrev()    { super(1); }
        /**
         * Same range check as MONTHNAME, reading the localized short names instead.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int i = (int)parameters[0].asNumber() - 1;
                if (( i >= Calendar.JANUARY ) && ( i <= Calendar.DECEMBER ))
                    return new ValueImpl(UserContext.getLocalization().getShortMonths()[ i ] );
            }
            catch( Throwable e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DayOfWeek extends StandardFunction  // DayOfWeek ()
    {
        public DayOfWeek()  { super(1); }
        /**
         * Returns Calendar.DAY_OF_WEEK, numbered 1 for Sunday through 7 for Saturday whatever the
         * locale, the 1-7 range DAYNAME accepts.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
                DateTimeDetailImpl dtd = parameters[0].asDateTime();
                cal.set( dtd.getYear(), dtd.getMonth() - 1, dtd.getDay());
                return new ValueImpl( cal.get( Calendar.DAY_OF_WEEK ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DayOfYear extends StandardFunction  // DayOfYear()
    {
        public DayOfYear()  { super(1); }
        /**
         * 1 for 1 January; 31 December gives 365 or 366.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
                DateTimeDetailImpl dtd = parameters[0].asDateTime();
                cal.set( dtd.getYear(), dtd.getMonth() - 1, dtd.getDay());
                return new ValueImpl( cal.get( Calendar.DAY_OF_YEAR ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class WeekOfYear extends StandardFunction     // WeekOfYear()
    {
        public WeekOfYear() { super(1); }
        /**
         * The week number follows the first-day-of-week and minimal-days rules of the user's
         * locale, so the same date can fall in different weeks for different users.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
                DateTimeDetailImpl dtd = parameters[0].asDateTime();
                cal.set( dtd.getYear(), dtd.getMonth() - 1, dtd.getDay());
                return new ValueImpl( cal.get( Calendar.WEEK_OF_YEAR ));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DayName extends StandardFunction    // DayName ()
    {
        public DayName()    { super(1); }
        /**
         * Takes 1-7, the numbering DAYOFWEEK returns, and reads index 0-6 of the localized weekday
         * names; other numbers give empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int i = (int)parameters[0].asNumber() - 1;
                if (( i >= 0 ) && ( i <= 6 ))
                    return new ValueImpl(UserContext.getLocalization().getWeekdays()[ i ] );
            }
            catch( Throwable e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DayAbbrev extends StandardFunction  // DayAbbrev()
    {
        public DayAbbrev()  { super(1); }
        /**
         * Same range check as DAYNAME, reading the localized short weekday names.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int i = (int)parameters[0].asNumber()-1;
                if (( i >= 0 ) && ( i <= 6 ))
                    return new ValueImpl(UserContext.getLocalization().getShortWeekdays()[ i ] );
            }
            catch( Throwable e ) { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddDays extends StandardFunction    // AddDays ()
    {
        public AddDays()    { super(2); }
        /**
         * Accepts a date or a datetime and returns the same kind; anything else, a plain time
         * included, falls through to empty. The count is truncated by the int cast, and Calendar
         * rolls over months and years: 30 Dec + 5 gives 4 Jan.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                int days = (( int )parameters[1].forceNumber());
                if ( parameters[0].isDate())
                {
                    DateDetailImpl dd = parameters[0].asDate();
                    cal.set( dd.getYear(), dd.getMonth() - 1, dd.getDay() );
                    cal.add( Calendar.DAY_OF_MONTH, days );
                    return new ValueImpl( new DateDetailImpl( cal.getTime() ));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hours = dtd.getHours(), minutes = dtd.getMinutes(), seconds = dtd.getSeconds();
                    cal.set( year, month - 1, day, hours, minutes, seconds );
                    cal.add( Calendar.DAY_OF_MONTH, days );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime() ));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddMonths extends StandardFunction  // AddMonths ()
    {
        public AddMonths()  { super(2); }
        /**
         * Calendar.add clamps the day to the target month's length: 31 Jan + 1 month gives 28 Feb,
         * or 29 Feb in a leap year. Negative counts move back.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                int months = (( int )parameters[1].forceNumber());
                if ( parameters[0].isDate())
                {
                    DateDetailImpl dd = parameters[0].asDate();
                    cal.set( dd.getYear(), dd.getMonth() - 1, dd.getDay() );
                    cal.add( Calendar.MONTH, months );
                    return new ValueImpl( new DateDetailImpl( cal.getTime() ));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hours = dtd.getHours(), minutes = dtd.getMinutes(), seconds = dtd.getSeconds();
                    cal.set( year, month - 1, day, hours, minutes, seconds );
                    cal.add( Calendar.MONTH, months );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime() ));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddYears extends StandardFunction   // AddYears ()
    {
        public AddYears()   { super(2); }
        /**
         * Calendar.add clamps the day, so 29 Feb + 1 year gives 28 Feb; negative counts move back.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                int years = (( int )parameters[1].forceNumber());
                if ( parameters[0].isDate())
                {
                    DateDetailImpl dd = parameters[0].asDate();
                    cal.set( dd.getYear(), dd.getMonth() - 1, dd.getDay() );
                    cal.add( Calendar.YEAR, years );
                    return new ValueImpl( new DateDetailImpl( cal.getTime() ));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hours = dtd.getHours(), minutes = dtd.getMinutes(), seconds = dtd.getSeconds();
                    cal.set( year, month - 1, day, hours, minutes, seconds );
                    cal.add( Calendar.YEAR, years );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime() ));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeDate extends StandardFunction   // MakeDate()
    {
        public MakeDate()   { super(3); }
        /**
         * Arguments are day, month, year, in that order. A month above 12 or a day above 31 is
         * refused at once; other impossible dates are caught by setting the lenient Calendar and
         * reading the fields back: 31/2/2023 rolls to 3 March, the day and month no longer match,
         * and the result is empty. Zero or negative days and months roll the same way and are
         * refused.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (!isAllNull( parameters ))
            {
                int day = ( int )parameters[0].forceNumber(),
                    month = ( int )parameters[1].forceNumber(),
                    year = ( int )parameters[2].forceNumber();
                if ( month <= 12 && day <= 31 )
                {
                    Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                    cal.set( year, month - 1, day );
                    int resultDay = cal.get( Calendar.DAY_OF_MONTH ),
                        resultMonth = cal.get( Calendar.MONTH ) + 1,
                        resultYear = cal.get( Calendar.YEAR );
                    if (( day == resultDay ) && ( month == resultMonth ) && ( year == resultYear ))
                        return new ValueImpl( new DateDetailImpl( year, month, day ));
                }
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeDateTime extends StandardFunction   // MakeDateTime()
    {
        public MakeDateTime()   { super( -1); }
        /**
         * Two call forms: a date plus a time or null (null meaning midnight), or six numbers year,
         * month, day, hours, minutes, seconds. The six-number form is year-first, while MAKEDATE
         * is day-first. Any other argument count or type mix gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
            int year, month, day, hours, minutes, seconds;
            if ( parameters.length == 2 && parameters[0].isDate() && ( parameters[1].isTime() || parameters[1].isNull()))
            {
                year = parameters[0].asDate().getYear();
                month = parameters[0].asDate().getMonth();
                day = parameters[0].asDate().getDay();
                if ( parameters[1].isNull())    //  allow date without time
                    hours = minutes = seconds = 0;
                else
                {
                    hours = parameters[1].asTime().getHours();
                    minutes = parameters[1].asTime().getMinutes();
                    seconds = parameters[1].asTime().getSeconds();
                }
            }
            else if ( parameters.length == 6 )
            {
                year = ( int )parameters[0].forceNumber();
                month = ( int )parameters[1].forceNumber();
                day = ( int )parameters[2].forceNumber();
                hours = ( int )parameters[3].forceNumber();
                minutes = ( int )parameters[4].forceNumber();
                seconds = ( int )parameters[5].forceNumber();
            }
            else
                return new ValueImpl();
            // The range checks reject obviously bad fields; the read-back below then catches dates
            // like 30 February and any wall time the user's zone skips at a daylight-saving
            // change, since the lenient Calendar moves such values and the fields stop matching.
            if (( year > 0 ) && ( month > 0 ) && ( month <= 12 ) &&
                ( day > 0 ) && ( day <= 31 ) && ( hours >= 0 ) && ( hours < 24 ) && ( minutes >= 0 )
                && ( minutes < 60 ) && ( seconds >= 0 ) && ( seconds < 60 ))
            {
                cal.set( year, month - 1, day, hours, minutes, seconds );
                int resultDay = cal.get( Calendar.DAY_OF_MONTH ),
                    resultMonth = cal.get( Calendar.MONTH ) + 1,
                    resultYear = cal.get( Calendar.YEAR ),
                    resultHour = cal.get( Calendar.HOUR_OF_DAY ),
                    resultMinute = cal.get( Calendar.MINUTE ),
                    resultSecond = cal.get( Calendar.SECOND );
                if (( day == resultDay ) && ( month == resultMonth ) && ( year == resultYear ) && ( hours == resultHour ) && ( minutes == resultMinute ) && ( seconds == resultSecond ))
                    return new ValueImpl( new DateTimeDetailImpl( year, month, day, hours, minutes, seconds ));
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class LastDayOfMonth extends StandardFunction     // LastDayOfMonth ()
    {
        public LastDayOfMonth() { super(1); }
        /**
         * Sets the calendar to day 11 of the input's month so the date is valid in every month,
         * then asks for the actual maximum day: February 2024 gives 29. Setting day 31 would roll
         * short months into the next month. The result is a date even for a datetime input.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                DateTimeDetailImpl dtd = parameters[0].asDateTime();
                cal.set( dtd.getYear(), dtd.getMonth() - 1, 11, dtd.getHours(), dtd.getMinutes(), dtd.getSeconds());
                return new ValueImpl( new DateDetailImpl( dtd.getYear(), dtd.getMonth(), cal.getActualMaximum( Calendar.DAY_OF_MONTH )));
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class WorkDays extends StandardFunction   // WorkDays()
    {
        public WorkDays()   { super(3); }
        /**
         * Counts the days from start to end, both included, whose weekday the mask enables; end
         * before start gives 0.0 and any null argument gives empty. The supplied mask is kept only
         * when it equals "sMTWTFs" ignoring case, otherwise that default is used. An uppercase
         * letter enables its day, Sunday first, so the default enables Monday to Friday.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            try
            {
                String mask = parameters[2].asString();
                if ( mask.compareToIgnoreCase( "sMTWTFs" ) != 0 )
                    mask = "sMTWTFs";
                // d is indexed by Calendar.DAY_OF_WEEK - 1, so d[0] is Sunday and d[6] Saturday.
                boolean[] d = new boolean[7];
                d[0] = mask.charAt( 0 ) == 'S';
                d[1] = mask.charAt( 1 ) == 'M';
                d[2] = mask.charAt( 2 ) == 'T';
                d[3] = mask.charAt( 3 ) == 'W';
                d[4] = mask.charAt( 4 ) == 'T';
                d[5] = mask.charAt( 5 ) == 'F';
                d[6] = mask.charAt( 6 ) == 'S';
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());

                DateTimeDetailImpl start = parameters[0].asDateTime(), end = parameters[1].asDateTime();
                Calendar startCal = Localization.getCalendar( start.getYear(), start.getMonth(), start.getDay(), 0, 0, 0 );
                Calendar endCal = Localization.getCalendar( end.getYear(), end.getMonth(), end.getDay(), 0, 0, 0 );

                int startMonth = start.getMonth(), startDay = start.getDay(), startYear = start.getYear();
                // Inclusive day count: the midnight-to-midnight gap from a Monday to the Friday of
                // that week is 4 days, and the + 1 makes it 5.
                int totalDays = ( int )(( endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 86400000L ) + 1;
                if ( totalDays <= 0 )
                    return new ValueImpl(0.0);
                cal.set( startYear, startMonth, startDay );

                // The span is split into three parts: the days from the start weekday up to
                // Saturday (ff, at most 7), a number of whole weeks (loops), and the days from
                // Sunday up to the end weekday (edow). When the span fits inside the first part,
                // ff is cut to the span and the end part is dropped. Monday to Friday of one week
                // has startDayOfWeek 2, ff 6 and totalDays 5, so ff becomes 5 and d[1] to d[5]
                // give 5.
                int startDayOfWeek = startCal.get( Calendar.DAY_OF_WEEK );
                int ff = 8 - startDayOfWeek;
                int edow = endCal.get( Calendar.DAY_OF_WEEK );
                int loops = 0;

                if ( ff >= totalDays )
                {
                    ff = totalDays;
                    edow = 0;
                }
                else
                {
                    loops = ( totalDays - ff - edow ) / 7;
                    cal.set( end.getYear(), end.getMonth() - 1, end.getDay(), 0, 0, 0 );
                    edow = cal.get( Calendar.DAY_OF_WEEK );
                }

                int total = 0;

                // Walks forward from the start weekday, testing d once for each day of the first
                // part.
                for ( int i = 1; i <= ff; i++ )
                {
                    if ( d[ startDayOfWeek - 1 ] )
                        total++;
                    startDayOfWeek++;
                }

                int k = 0;
                // Counts the end part from Sunday, d[0], up to the end's weekday.
                for ( int j = 1; j <= edow; j++ )
                {
                    if ( d[ k ])
                        total++;
                    k++;
                }

                // fs counts the enabled days in one week; multiplied by loops it adds the whole
                // weeks in between.
                int fs = 0;
                for ( int i = 0; i < 7; i++ )
                {
                    if ( d[i] )
                        ++fs;
                }
                fs *= loops;
                return new ValueImpl( total + fs );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DateForm extends StandardFunction   // DateForm ()
    {
        public DateForm()   { super(2); }
        /**
         * Formats the first argument with the date mask in the second; empty when both arguments
         * are null or when the formatter throws.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                if (isAllNull( parameters ))
                    return new ValueImpl();
                DateFormatter df = new DateFormatter( parameters[1].asString() );
                return df.format( parameters[0] );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class DateTimeForm extends StandardFunction   // DateTimeForm ()
    {
        public DateTimeForm()   { super(2); }
        /**
         * Splits the mask at whitespace into a date part and a time part. With no space the whole
         * mask is a date-only mask with the time ignored. Otherwise the mask is scanned from its
         * end for a space: mask "A B C" first tries date "A B" with time "C", and if that
         * formatter throws, date "A" with time "B C". A mask whose only space is its last char
         * gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAnyNull( parameters ))
                return new ValueImpl();
            int i = parameters[1].asString().length() - 1;
            int ci = parameters[1].asString().indexOf( " " );
            if ( ci == -1 )
            {
                try
                {
                    DateTimeFormatter df = new DateTimeFormatter( parameters[1].asString().trim(), null, true, 0, 0, 0 );
                    df.setIgnoreTime( true );
                    return df.format( parameters[0] );
                }
                catch( Exception e )
                {
                    return new ValueImpl();
                }
            }
            if ( i != ci )
            {
                for ( int j = i; j > 0; j-- )
                {
                    if ( Character.isSpaceChar( parameters[1].asString().charAt( j )))
                    {
                        String dstr = parameters[1].asString().substring( 0, j ).trim();
                        String tstr = parameters[1].asString().substring( j + 1, parameters[1].asString().length()).trim();
                        i = j;
                        try
                        {
                            DateTimeFormatter df = new DateTimeFormatter( dstr, tstr, true, 0, 0, 0 );
                            return df.format( parameters[0] );
                        }
                        catch( Exception e ) {}
                    }
                }
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
//
//                                      Time Functions
//
//  -------------------------------------------------------------------------------------------------------------
    private static class Now extends StandardFunction    // Now()
    {
        public Now()    { super(0); }
        /**
         * Returns the current system time as a time value, while TIMESTAMP returns a datetime.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( new TimeDetailImpl( new Date()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TimeStamp extends StandardFunction  // TimeStamp()
    {
        public TimeStamp()  { super(0); }
        /**
         * The Calendar is created in the user's zone and locale, but getTime returns the current
         * instant itself.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            Calendar cal  = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
            return new ValueImpl( new DateTimeDetailImpl( cal.getTime()));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class HourOf extends StandardFunction     // HourOf()
    {
        public HourOf() { super(1); }
        /**
         * Tries the value as a datetime first and falls back to a plain time, so both kinds work;
         * each failed conversion is swallowed.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getHours());
            }
            catch( Throwable e )    { }
            try
            {
                TimeDetailImpl td = parameters[0].asTime();
                return new ValueImpl( td.getHours());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MinuteOf extends StandardFunction   // MinuteOf()
    {
        public MinuteOf()   { super(1); }
        /**
         * Same datetime-then-time fallback as HOUROF, returning the minutes.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getMinutes());
            }
            catch( Throwable e )    { }
            try
            {
                TimeDetailImpl td = parameters[0].asTime();
                return new ValueImpl( td.getMinutes());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class SecondOf extends StandardFunction   // SecondOf()
    {
        public SecondOf()   { super(1); }
        /**
         * Same datetime-then-time fallback as HOUROF, returning the seconds.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                DateTimeDetailImpl dd = parameters[0].asDateTime();
                return new ValueImpl( dd.getSeconds());
            }
            catch( Throwable e )    { }
            try
            {
                TimeDetailImpl td = parameters[0].asTime();
                return new ValueImpl( td.getSeconds());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddSeconds extends StandardFunction     // AddSeconds()
    {
        public AddSeconds() { super(2); }
        /**
         * For a time the shift is done in milliseconds, so fractions count: 1.5 seconds moves 1500
         * ms, and passing midnight rolls onto the next day of the fixed anchor date. For a
         * datetime the count is cast to int first, so 1.5 adds 1 second. Other kinds give empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                double seconds = parameters[1].forceNumber();
                if ( parameters[0].isTime())
                {
                    TimeDetailImpl td = parameters[0].asTime();
                    int hours = td.getHours();
                    int minutes = td.getMinutes();
                    int secs = td.getSeconds();
                    cal.set( 1960, Calendar.NOVEMBER, 6, hours, minutes, secs );
                    cal.setTimeInMillis(( long )( cal.getTimeInMillis() + seconds * 1000 ));
                    return new ValueImpl( new TimeDetailImpl( cal.getTime()));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hours = dtd.getHours(), minutes = dtd.getMinutes(), secs = dtd.getSeconds();
                    cal.set( year, month - 1, day, hours, minutes, secs );
                    cal.add( Calendar.SECOND, ( int )seconds );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime()));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddMinutes extends StandardFunction     // AddMinutes()
    {
        public AddMinutes() { super(2); }
        /**
         * Same split as ADDSECONDS: a time shifts by minutes * 60000 ms, keeping fractions, so 0.5
         * adds 30 seconds, while a datetime adds whole minutes only, so 0.5 adds none.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                double minutes = parameters[1].forceNumber();
                if ( parameters[0].isTime())
                {
                    TimeDetailImpl td = parameters[0].asTime();
                    int hours = td.getHours();
                    int mins = td.getMinutes();
                    int seconds = td.getSeconds();
                    cal.set( 1960, Calendar.NOVEMBER, 6, hours, mins, seconds );
                    cal.setTimeInMillis(( long )( cal.getTimeInMillis() + minutes * 60000 ));
                    return new ValueImpl( new TimeDetailImpl( cal.getTime()));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hours = dtd.getHours(), mins = dtd.getMinutes(), seconds = dtd.getSeconds();
                    cal.set( year, month - 1, day, hours, mins, seconds );
                    cal.add( Calendar.MINUTE, ( int )minutes );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime()));
                }
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AddHours extends StandardFunction   // AddHours()
    {
        public AddHours()   { super(2); }
        /**
         * A time shifts by hours * 3600000 ms, so 1.5 adds 90 minutes and 3 hours after 23:00
         * gives 02:00; a datetime adds whole hours, so 1.5 adds 1.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                double hours = parameters[1].forceNumber();
                if ( parameters[0].isTime())
                {
                    TimeDetailImpl td = parameters[0].asTime();
                    int hrs = td.getHours();
                    int minutes = td.getMinutes();
                    int seconds = td.getSeconds();
                    cal.set( 1960, Calendar.NOVEMBER, 6, hrs, minutes, seconds );
                    cal.setTimeInMillis(( long )( cal.getTimeInMillis() + hours
                        * 3600000.0 ));
                    return new ValueImpl( new TimeDetailImpl( cal.getTime()));
                }
                else if ( parameters[0].isDateTime())
                {
                    DateTimeDetailImpl dtd = parameters[0].asDateTime();
                    int year = dtd.getYear(), month = dtd.getMonth(), day = dtd.getDay();
                    int hrs = dtd.getHours(), minutes = dtd.getMinutes(), seconds = dtd.getSeconds();
                    cal.set( year, month - 1, day, hrs, minutes, seconds );
                    cal.add( Calendar.HOUR_OF_DAY, ( int )hours );
                    return new ValueImpl( new DateTimeDetailImpl( cal.getTime()));
                }
            }
            catch( Throwable e )        { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeTime extends StandardFunction   // MakeTime()
    {
        public MakeTime()   { super(3); }
        /**
         * Arguments are hours, minutes, seconds. Hours of 24 or more are refused directly; the
         * other fields are checked by setting a lenient Calendar on a fixed date and reading them
         * back, so MAKETIME(10, 75, 0) rolls to 11:15 and is refused, as are negative fields.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (!isAllNull( parameters ))
            {
                int hours = ( int )parameters[0].forceNumber(),
                    minutes = ( int )parameters[1].forceNumber(),
                    seconds = ( int )parameters[2].forceNumber();
                if ( hours < 24 )
                {
                    Calendar cal = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale());
                    cal.set( 2006, Calendar.NOVEMBER, 6, hours, minutes, seconds );
                    int resultHours = cal.get( Calendar.HOUR_OF_DAY ),
                        resultMinutes = cal.get( Calendar.MINUTE ),
                        resultSeconds = cal.get( Calendar.SECOND );
                    if (( hours == resultHours ) && ( minutes == resultMinutes ) && ( seconds == resultSeconds ))
                        return new ValueImpl( new TimeDetailImpl( hours, minutes, seconds ));
                }
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TimeSpan extends StandardFunction                                                           // TimeSpan()
    {
        public TimeSpan()   { super( -1); }
        /**
         * Returns signed seconds from the first moment to the second, so a later second moment
         * gives a positive number. Four arguments are separate date and time pairs, two are
         * datetimes, and any other count gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                Calendar d1 = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale()),
                    d2 = Calendar.getInstance(UserContext.getTimeZone(), UserContext.getLocale());

                if ( parameters.length == 4 )    // ALT syntax with separate date/time parameters
                {
                    DateDetailImpl dd1, dd2 ;
                    TimeDetailImpl td1, td2 ;

                    // The four-argument form accepts all four present, both times null (each date
                    // taken at midnight), or both dates null (both times placed on today's date,
                    // so TIMESPAN(null, 08:00, null, 09:30) gives 5400). Other null patterns give
                    // empty.
                    if (!isAnyNull( parameters ))
                    {
                        dd1 = parameters[0].asDate();
                        td1 = parameters[1].asTime();
                        dd2 = parameters[2].asDate();
                        td2 = parameters[3].asTime();
                    }
                    else if ( parameters[0].isDate() && parameters[1].isNull()
                        && parameters[2].isDate() && parameters[3].isNull())
                    {
                        dd1 = parameters[0].asDate();
                        td1 = new TimeDetailImpl( 0, 0, 0 );
                        dd2 = parameters[2].asDate();
                        td2 = td1;
                    }
                    else if ( parameters[0].isNull() && parameters[1].isTime()
                        && parameters[2].isNull() && parameters[3].isTime())
                    {
                        dd1 = new DateDetailImpl( new Date());
                        td1 = parameters[1].asTime();
                        dd2 = dd1;
                        td2 = parameters[3].asTime();
                    }
                    else
                        return new ValueImpl();
                    d1.set( dd1.getYear(), dd1.getMonth() - 1, dd1.getDay(), td1.getHours(), td1.getMinutes(), td1.getSeconds());
                    d2.set( dd2.getYear(), dd2.getMonth() - 1, dd2.getDay(), td2.getHours(), td2.getMinutes(), td2.getSeconds());
                }
                else if ( parameters.length == 2 )   // ORIG syntax with DateTime parameters
                {
                    DateTimeDetailImpl dtd1 = parameters[0].asDateTime();
                    DateTimeDetailImpl dtd2 = parameters[1].asDateTime();
                    d1.set(
                        dtd1.getYear(), dtd1.getMonth() - 1, dtd1.getDay(),
                        dtd1.getHours(), dtd1.getMinutes(), dtd1.getSeconds());
                    d2.set(
                        dtd2.getYear(), dtd2.getMonth() - 1, dtd2.getDay(),
                        dtd2.getHours(), dtd2.getMinutes(), dtd2.getSeconds());
                }
                else
                    return new ValueImpl();
                // Long division by 1000 truncates partial seconds toward zero.
                long ms = d2.getTime().getTime() - d1.getTime().getTime();
                return new ValueImpl( ms / 1000 );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TimeForm extends StandardFunction   // TimeForm()
    {
        public TimeForm()   { super(2); }
        /**
         * Formats the first argument with the time mask in the second; empty when both arguments
         * are null or when the formatter throws.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                if (isAllNull( parameters ))
                    return new ValueImpl();
                TimeFormatter tf = new TimeFormatter( parameters[1].asString());
                return tf.format( parameters[0] );
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
//
//                                      Special Functions
//
//  -------------------------------------------------------------------------------------------------------------
    private static class NumberTH extends StandardFunction   // NumberTH()
    {
        public NumberTH()   { super(1); }
        /**
         * Floors the number and appends an English ordinal suffix chosen from its last digits: 1
         * gives 1st, 11 gives 11th, 21 gives 21st, 23 gives 23rd and 112 gives 112th. 2.9 floors
         * to 2, giving 2nd, and zero returns an empty string value.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if (isAllNull( parameters ) || parameters[0].isNull())
                return new ValueImpl();
            try
            {
                long number = ( long )Math.floor( parameters[0].asNumber());
                if ( number == 0 )
                    return new ValueImpl( "" );
                String numberStr = new Long( number ).toString();
                if ( numberStr.endsWith( "1" ) && !numberStr.endsWith( "11" ))
                    return new ValueImpl( numberStr + "st" );
                if ( numberStr.endsWith( "2" ) && !numberStr.endsWith( "12" ))
                    return new ValueImpl( numberStr + "nd" );
                if ( numberStr.endsWith( "3" ) && !numberStr.endsWith( "13" ))
                    return new ValueImpl( numberStr + "rd" );
                return new ValueImpl( numberStr + "th" );
            }
            catch( Throwable e )
            {
                return new ValueImpl();
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class SpellNumber extends StandardFunction    // SpellNumber()
    {
        public SpellNumber()    { super(1); }
        /**
         * Passes the value to the inherited spell helper with the ordinal flag false;
         * SPELLNUMBERTH makes the same call with true.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( spell( form, parameters[0], false ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class SpellNumberTH extends StandardFunction      // SpellNumberTH()
    {
        public SpellNumberTH()  { super(1); }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( spell( form, parameters[0], true ));
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class SpellCurrency extends StandardFunction  // SpellCurrency()
    {
        public SpellCurrency()  { super(2); }
        /**
         * Spells an amount in words with currency terms from the user's localization. The minus
         * sign is removed from the Double.toString text, the integer part is spelled through
         * spell, and up to two decimal digits become the cents figure, padded to two digits. For
         * 12.5 the text is "12.5", the integer "12" and the decimals "5", padded to "50". A
         * precision of zero or less is treated as 2.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( isAllNull( parameters ) || parameters[0].isNull())
                return new ValueImpl();
            try
            {
                double number = parameters[0].asNumber();
                int precision = ( int )parameters[1].asNumber();
                if ( precision <= 0 )
                    precision = 2;
                String intStr = StringUtils.removeCharacter(Double.toString(number), '-');
                int decimalPos = intStr.indexOf( "." );
                if ( decimalPos == -1 )
                    decimalPos = intStr.length();
                ValueImpl intValue = new ValueImpl( intStr.substring( 0, decimalPos ));
                String decPart = "";
                decimalPos++;
                if (( decimalPos + precision ) >= intStr.length())
                {
                    int digits = intStr.length() - decimalPos;
                }
                if ( decimalPos < intStr.length()){
                    decPart = intStr.substring( decimalPos, Math.min( decimalPos + 2, intStr.length()));
                }
                String dollars = spell( form, intValue, false );
                if ( decPart.equals(""))
                {
                    for ( int i = 0; i < precision; i++ ) decPart += "0";
                }
                if ( decPart.length() == 1 )
                    decPart += "0";
                if ( precision > 2)
                {
                    if ( decPart.length() > 2 )
                    {
                        String d1 = decPart.substring( 0, 2 );
                        String d2 = "";
                        char[] d = decPart.toCharArray();
                        for ( int i = 2; i < precision; i++ )
                        {
                            String dstr = "" + d[i];
                            if ( dstr.equals(""))
                                dstr = "0";
                            d2 += dstr;
                        }
                        decPart = d1 + "." + d2;
                    }
                }

                Localization localization = UserContext.getLocalization();
                String result = "", currency = "";
                // The singular currency word is used only for amounts from 1.00 up to but not
                // including 2.00; every other amount, zero and negatives included, uses the
                // plural.
                if (( number >= 1.00 ) && ( number < 2.00 ))
                    result = dollars + " " + localization.getCurrencyDollar();
                else
                    result = dollars + " " + localization.getCurrencyDollars();
                if ( decPart.length() > 0 )
                    result += " " + localization.getCurrencyAnd() + " " + decPart + " " + localization.getCurrencyCents();
                return new ValueImpl( result );
            }
            catch( Throwable e )
            {
                return new ValueImpl();
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Choices extends RowColumnFunction   // Choices()
    {
        public Choices()
        {
            super(1);
            ref0 = true;
        }
        /**
         * The first argument names a cell; the valid choices of that cell at the active row are
         * returned as a list of text values, or empty when the cell has no choice list.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters, int activeRow, boolean evaluateEntireColumn )
        {
            String id = parameters[0].asString();
            CellImpl cell = ( CellImpl )form.getCells().find( id );
            String[] choices = cell.getValidChoices( activeRow );
            if ( choices != null )
            {
                ValueImpl[] value = new ValueImpl[choices.length];
                for ( int i = 0; i < choices.length; i++ )
                    value[i] = new ValueImpl( choices[i] );
                return new ValueImpl( value, false );
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ValidChoice extends RowColumnFunction   // ValidChoice()
    {
        public ValidChoice()
        {
            super(2);
            ref1 = true;
        }
        /**
         * True when the first argument matches one of the valid choices of the cell named by the
         * second, ignoring case; a cell with no choice list gives false rather than empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters, int activeRow, boolean evaluateEntireColumn )
        {
            String value = parameters[0].asString().toLowerCase();
            String id = parameters[1].asString();
            CellImpl cell = ( CellImpl )form.getCells().find( id );
            String[] choices = cell.getValidChoices( activeRow );
            if ( choices != null )
            {
                for ( int i = 0; i < choices.length; i++ )
                {
                    if ( choices[i].equalsIgnoreCase(value))
                        return new ValueImpl( true );
                }
            }
            return new ValueImpl( false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class OverflowPage extends FormPropertyFunction
        { private OverflowPage() { super( FormPropertyType.OverflowPage ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class Page extends FormPropertyFunction
        { private Page() { super( FormPropertyType.Page ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class PageCount extends FormPropertyFunction
        { private PageCount() { super( FormPropertyType.PageCount ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class Part extends FormPropertyFunction
        { private Part() { super( FormPropertyType.Part ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class PartLabel extends StandardFunction          // PartLabel()
    {
        public PartLabel()   { super( -1); }
        /**
         * PARTLABEL(l1, l2, ...) returns the label at the position of the current part, so in part
         * 2 it returns l2. The part number comes from calling the registered Part property
         * function with no arguments; a part outside 1 to the number of labels gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                int part = (int)( (FormPropertyFunction)FunctionSet.getInstance()
                    .getFunction( "Part" ) ).call( form, new ValueImpl[0] ).asNumber();
                if (( part >= 1 ) && ( part <= parameters.length ))
                    return parameters[ part - 1 ];
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class PartCount extends FormPropertyFunction
        { private PartCount() { super( FormPropertyType.PartCount ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class PrintedPage extends FormPropertyFunction
        { private PrintedPage() { super( FormPropertyType.PrintedPage ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class PrintedPageCount extends FormPropertyFunction
        { private PrintedPageCount() { super( FormPropertyType.PrintedPageCount ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class Printing extends FormPropertyFunction
        { private Printing() { super( FormPropertyType.Printing ); } }
//  -------------------------------------------------------------------------------------------------------------
    private static class Row extends RowColumnFunction       // Row()
    {
        public Row()    { super(0); }
        /**
         * Row number of the cell being evaluated. For a column cell evaluated as a whole
         * (evaluateEntireColumn, or activeRow equal to CellImpl.AllRows) it returns the list 1..n,
         * n being the larger of the visible row count and the stored value count, so 3 visible
         * rows and 5 values give {1, 2, 3, 4, 5}. One row gives activeRow + 1, activeRow being
         * 0-based; a non-column cell gives 1.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters, int activeRow, boolean evaluateEntireColumn )
        {

            TemplateCell currentTemplateCell = form.getCurrentEvaluationCell().getTemplateCell();
            if ( currentTemplateCell.isColumn())
            {
                if ( evaluateEntireColumn || ( activeRow == CellImpl.AllRows ))
                {
                    int count =
                        Math.max(currentTemplateCell.getVisibleRowCount(),
                            form.getCurrentEvaluationCell().getValueCount());
                    ValueImpl[] value = new ValueImpl[count];
                    for ( int i = 0; i < count; i++ )
                        value[i] = new ValueImpl( i + 1 );
                    return new ValueImpl( value, false );
                }
                else        //  only one row is being evaluated
                    return new ValueImpl( activeRow + 1 );
            }
            return new ValueImpl( 1.0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class RowCount extends StandardFunction   // RowCount()
    {
        public RowCount()
        {
            super(1);
            ref0 = true;
        }

        /**
         * Row count of the cell named by the argument: a template cell with sub tab order 0 counts
         * as one row, otherwise the larger of its visible rows and stored values.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            CellImpl cell = ( CellImpl )form.getCells().find( parameters[0].asString() );
            TemplateCell templateCell = cell.getTemplateCell();
            if ( templateCell.getSubTabOrder() == 0 )
                return new ValueImpl( 1.0 );
            else
            {
                int rows =
                    Math.max(templateCell.getVisibleRowCount(), cell.getValueCount());
                return new ValueImpl( rows );
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeList extends StandardFunction       // MakeList(): Create array containing same-height rows, no subarrays
    {
        public MakeList()
        {
            super( -1);
            defaultAtOnce = true;
        }
        /**
         * Passes createSubArray the flags (false, true); CollapseList and CollapseColumn pass
         * (true, false), and MakeColumn and the brace literal pass (false, false).
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return createSubArray( parameters, false, true );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class CollapseList extends StandardFunction     // CollapseList: Create array containing same-height rows from arrays of mixed height
    {
        public CollapseList()
        {
            super( -1);
            defaultAtOnce = true;
        }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // Same createSubArray call as CollapseColumn.
            return createSubArray( parameters, true, false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class MakeColumn extends StandardFunction     // MakeColumn: Create array containing same-height cols, no subarrays
    {
        public MakeColumn()
        {
            super( -1);
            defaultAtOnce = true;
        }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // Same createSubArray call as the brace list literal.
            return createSubArray( parameters, false, false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class CollapseColumn extends StandardFunction     // CollapseColumn: Create array containing same-height cols from arrays of any height
    {
        public CollapseColumn()
        {
            super( -1);
            defaultAtOnce = true;
        }
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            // Same createSubArray call as CollapseList.
            return createSubArray( parameters, true, false );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Column extends RowColumnFunction    // Column()
    {
        public Column() { super(0); }
        /**
         * Returns the cell's sub tab order as its column number. A column cell holding more than
         * one value and evaluated as a whole gets that number repeated in a list sized like ROW's;
         * otherwise one number is returned, and a non-column cell gives empty, where ROW gives 1.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters, int activeRow, boolean entireColumn )
        {
            TemplateCell currentTemplateCell = form.getCurrentEvaluationCell().getTemplateCell();
            if ( currentTemplateCell.isColumn())
            {
                if (( form.getCurrentEvaluationCell().getValueCount() > 1 ) && ( entireColumn || activeRow == CellImpl.AllRows ))
                {
                    int count =
                        Math.max(currentTemplateCell.getVisibleRowCount(),
                            form.getCurrentEvaluationCell().getValueCount());
                    ValueImpl[] value = new ValueImpl[count];
                    for ( int i = 0; i < count; i++ )
                        value[i] = new ValueImpl( currentTemplateCell.getSubTabOrder());
                    return new ValueImpl( value, false );
                }
                else        //  only one row is being evaluated
                    return new ValueImpl( currentTemplateCell.getSubTabOrder());
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToDate extends StandardFunction     // ToDate()
    {
        public ToDate() { super(1); }
        /**
         * Conversion through asDate; any conversion error gives empty. The other To functions
         * below follow the same pattern.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asDate());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToDateTime extends StandardFunction     // ToDateTime()
    {
        public ToDateTime()     { super(1); }
        /**
         * A date becomes a datetime at 00:00:00 and a string is converted through asDateTime; any
         * other kind gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters[0].isDate())
            {
                DateDetailImpl dd = parameters[0].asDate();
                return new ValueImpl( new DateTimeDetailImpl( dd.getYear(), dd.getMonth(), dd.getDay(), 0, 0, 0 ));
            }
            else if ( parameters[0].isString())
                return new ValueImpl( parameters[0].asDateTime());
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToBoolean extends StandardFunction  // ToBoolean()
    {
        public ToBoolean()  { super(1); }
        /**
         * Conversion through asBoolean; a value that cannot convert gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asBoolean());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToPicture extends StandardFunction  // ToPicture()
    {
        public ToPicture()  { super(1); }
        /**
         * Conversion through asPicture; a failure gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asPicture());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToSignature extends StandardFunction    // ToSignature()
    {
        public ToSignature()    { super(1); }
        /**
         * Conversion through asSignature; a failure gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asSignature());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToTime extends StandardFunction     // ToTime()
    {
        public ToTime() { super(1); }
        /**
         * Conversion through asTime; a failure gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asTime());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToNumber extends StandardFunction       // ToNumber()
    {
        public ToNumber()   { super(1); }
        /**
         * Conversion through asNumber; text that does not parse gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asNumber());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class ToText extends StandardFunction         // ToText()
    {
        public ToText() { super(1); }
        /**
         * Conversion through asString; a failure gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                return new ValueImpl( parameters[0].asString());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TemplateName extends StandardFunction   // TemplateName()
    {
        public TemplateName()   { super(0); }
        /**
         * Reads template metadata from the FormImpl passed to call, as the next functions do.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {

            return new ValueImpl( form.getTemplateName());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TemplateStatus extends StandardFunction // TemplateStatus()
    {
        public TemplateStatus() { super(0); }
        /**
         * Returns the fixed text "Current" for every form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( "Current" );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TemplateID extends StandardFunction     // TemplateID()
    {
        public TemplateID() { super(0); }
        /**
         * Returns the template identifier stored on the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( form.getTemplateID());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TemplateRevision extends StandardFunction   // TemplateRevision()
    {
        public TemplateRevision()   { super(0); }
        /**
         * Returns the revision stored on the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( form.getRevision());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AuthorName extends StandardFunction     // AuthorName()
    {
        public AuthorName() { super(0); }
        /**
         * Returns the author stored on the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( form.getAuthor());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class AuthorOrg extends StandardFunction  // AuthorOrg()
    {
        public AuthorOrg()  { super(0); }
        /**
         * Returns the organization stored on the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( form.getOrganization() );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class CellRef extends StandardFunction    // CellRef()
    {
        public CellRef()
        {
            super(1);
            ref0 = true;
        }

        /**
         * Returns the text of its single argument unchanged.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( parameters[0].asString());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class External extends StandardFunction   // External()
    {
        public External()   { super( -1); }
        /**
         * Calls another function by name: the first argument is the name and the rest become its
         * arguments, so EXTERNAL(name, a, b) runs the function registered under name with (a, b).
         * It uses findFunction, which, unlike getFunction, registers no placeholder, so an unknown
         * name gives empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            if ( parameters.length > 0 )
            {
                ValueImpl[] newParameters = new ValueImpl[parameters.length - 1];
                for ( int i = 1; i < parameters.length; i++ )
                    newParameters[ i - 1] = parameters[i];
                StandardFunction sf = ( StandardFunction )FunctionSet.getInstance().findFunction( parameters[0].asString());
                if ( sf != null )
                    return sf.call( form, newParameters );
            }
            return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class UserName extends StandardFunction   // UserName()
    {
        public UserName()   { super(0); }
        /**
         * The user name comes from UserContext, not from the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( UserContext.getUsername());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class TabDirection extends StandardFunction   // TabDirection()
    {
        public TabDirection()   { super(0); }
        /**
         * Returns 1.0 whatever the form.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( 1.0 );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class CountMembers extends StandardFunction   // CountMembers()
    {
        public CountMembers()
        {
            super( -1);
            fixedParameterCount = 1;
        }
        /**
         * Counts how many later arguments equal the first by ValueImpl.equals, with no lowercasing
         * as MEMBER does: COUNTMEMBERS(2, 1, 2, 2) gives 2.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            int count = 0;
            for (int i = 1; i < parameters.length; i++ )
            {
                if ( parameters[i].equals( parameters[0] ))
                    count++;
            }
            return new ValueImpl( count );
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class IfThen extends StandardFunction // IfThen()
    {
        public IfThen() { super(2); }
        /**
         * Same behaviour as IFT: the second argument when the condition is true, otherwise empty.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                return ( va.asBoolean()) ? vb : new ValueImpl();
            }
            catch ( Throwable e )
            {
                return new ValueImpl();
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class IfThenElse extends StandardFunction     // IfThenElse()
    {
        public IfThenElse() { super(3); }
        /**
         * Same behaviour as IFTE, including taking the else value when the condition cannot
         * convert.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl va = parameters[0], vb = parameters[1];
                return ( va.asBoolean()) ? vb : parameters[2];
            }
            catch ( Throwable e )
            {
                return parameters[2];
            }
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Return extends StandardFunction // Return()
    {
        public Return() { super(1); }
        /**
         * Passes its single argument through unchanged.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return parameters[0];
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Alert extends StandardFunction  // Alert()
    {
        public Alert()  { super(2); }
        /**
         * Encodes an action as text: "A|" followed by the two arguments joined by "|", so
         * ALERT("x", "y") gives "A|x|y".
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( "A|" + parameters[0].asString() + "|" + parameters[1].asString());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Help extends StandardFunction   // Help()
    {
        public Help()   { super(2); }
        /**
         * Same shape as ALERT with the "H|" prefix.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            return new ValueImpl( "H|" + parameters[0].asString() + "|" + parameters[1].asString());
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Element extends StandardFunction        // Get something from a list.
    {
        public Element()
        {
            super(2);
            defaultAtOnce = true;
            defaultParametersAtOnce = new boolean[] { true, false };
        }
        /**
         * ELEMENT(list, index) takes a 1-based index, and the index may itself be a list, giving a
         * list of picks: ELEMENT({a, b, c}, {3, 1}) gives {c, a}. Out-of-range indices give empty
         * entries. defaultParametersAtOnce holds one flag per parameter, true for the list and
         * false for the index.
         */
        public ValueImpl call( FormImpl form, ValueImpl[] parameters )
        {
            try
            {
                ValueImpl[] list = parameters[0].asArray();
                if ( parameters[1].isArray())
                {
                    ValueImpl[] indices = parameters[1].asArray();
                    ValueImpl[] results = new ValueImpl[ indices.length ];
                    for ( int i = 0; i < indices.length; i++ )
                        results[i] = element( list, (int)indices[i].asNumber());
                    return new ValueImpl( results, false );
                }
                else
                    return element( list, (int)parameters[1].asNumber());
            }
            catch( Throwable e )    { }
            return new ValueImpl();
        }
        /**
         * Converts the 1-based index to the array position; zero, negative or past-the-end indices
         * give empty.
         */
        public ValueImpl element( ValueImpl[] list, int index )
        {
            if ( index >= 1 && index <= list.length )
                return list[ index - 1];
            else
                return new ValueImpl();
        }
    }
//  -------------------------------------------------------------------------------------------------------------
    private static class Unimplemented extends ConstantValueFunction                            // Unimplemented
    {
        /**
         * Placeholder returned for unknown names: a constant empty value whose name field is set
         * to the requested name, so register files it under that name.
         */
        private Unimplemented( String name )
        {
            super( new ValueImpl());
            this.name = name;
        }
    }

    //  -------------------------------------------------------------------------------------------------------------
    //
    //  Member Variables
    //

    private static volatile FunctionSet instance = null;
    /**
     * One lock guards both the first creation in getInstance and placeholder registration in
     * getFunction.
     */
    private static final Object padlock = new Object();
    /**
     * One generator shared by every RANDOM call.
     */
    private static final java.util.Random random = new java.util.Random();

    /**
     * Registry keyed by lowercase function name, so lookups ignore case; Hashtable methods are
     * synchronized, so single gets and puts from several threads do not interleave.
     */
    private Hashtable functions = new Hashtable();


    //  -------------------------------------------------------------------------------------------------------------
    //
    //  Instance Methods
    //

    /**
     * Returns the shared FunctionSet instance, creating it on first use.
     *
     * @return the FunctionSet instance.
     */
    public static FunctionSet getInstance()
    {
        // Double-checked creation: the unlocked test skips locking once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from building two
        // registries. instance is volatile, so a thread that reads it as non-null sees the fully
        // built registry.
        if ( instance == null )
        {
            synchronized ( padlock )
            {
                if ( instance == null )
                    instance = new FunctionSet();
            }
        }
        return instance;
    }

    /**
     * Given the name of a function, this method will return the Function instance representing the function or an instance
     * of Unimplemented if no instance was defined.
     *
     * @param name the name of the function to look up.
     * @return the Function instance that represents the template function named, which will be an instance of Unimplemented if
     * no function of that name was registered.
     */
    public Function getFunction(String name) {
        // Same double-check as getInstance: the lock and second lookup keep two threads asking for
        // the same unknown name from registering two placeholders. Once registered, the
        // placeholder is returned for later lookups of that name in any letter case.
        Function f = findFunction(name);
        if (f == null) {
            synchronized (padlock) {
                f = findFunction(name);
                if (f == null) {
                    f = new Unimplemented(name);
                    register(f);
                }
            }
        }
        return f;
    }

    private Function findFunction(String name) {
        // Lowercases the name to match the keys written by register; an unregistered name gives
        // null.
        return (Function) functions.get(name.toLowerCase());
    }

    /**
     * Lists the simple nested class name of each registered function, taken after the '$' of the
     * class name, so "FunctionSet$Add" becomes "Add". These are class names, not registry keys:
     * every placeholder appears as "Unimplemented", and the order follows Hashtable enumeration.
     */
    public ArrayList getFunctionNames() {
        ArrayList functionNames = new ArrayList();
        Function f;
        String name;

        for (Enumeration fEnum = functions.elements(); fEnum.hasMoreElements(); ) {
            f = (Function) fEnum.nextElement();
            name = f.getClass().getName();
            functionNames.add(name.substring(name.indexOf("$") + 1));
        }
        return functionNames;
    }

    /**
     * Keys by the lowercased getName(); registering a second function under the same name replaces
     * the first.
     */
    private void register(Function f)
        { functions.put( f.getName().toLowerCase(), f ); }

    //  --------------------------------------------------------------------------------------------------------------
    //
    //  Constructor
    //

    /**
     * Instantiates a new FunctionSet instance, and sets up the functions hashtable.
     *
     * @see java.util.Hashtable
     */
    private FunctionSet()
    {
//
//
//  Mathematical Functions
//
        register( new Add());   //   +
        // Operators are registered like named functions. Order matters only when two classes
        // report the same name, where the later registration wins.
        register( new Subtract());  //   -
        register( new Multiply());  //   *
        register( new Divide());    //   /
        register( new DIV());       //   \
        register( new MOD());       //   MOD
        register( new Power());     //   ^
        register( new Percent());   //   %

        register( new AND());       //   AND
        register( new OR());        //   OR
        register( new Not());       //   NOT
        register( new Equal());     //   =
        register( new NotEqual());  //   <>
        register( new LessOrEqual());   //   <=
        register( new GrtOrEqual());    //   >=
        register( new Less());      //   <
        register( new Grt());       //   >
        register( new Cat());      //   CAT
        register( new MakeListBraces());    //   {,} Operator that creates a List
        register( new Negate());    //   unary -

        register( new Fact());      //   FACT()
        register( new Sign());      //   SIGN()
        register( new Sqrt());      //   SQRT()
        register( new Inv());       //   INV()
        register( new Int());       //   INT()
        register( new Frac());      //   FRAC()
        register( new Round());     //   ROUND()
        register( new Ceiling());   //   Ceiling()
        register( new Floor());     //   Floor()
        register( new Abs());       //   ABS()
        register( new Markup());    //   MARKUP()
        register( new Margin());    //   MARGIN()
        register( new Trunc());     //   TRUNC()
        register( new Sum());       //   SUM()
        register( new Min());       //   MIN()
        register( new Max());       //   MAX()
        register( new RunningTotal());  //   RUNNINGTOTAL()
        register( new Random());    //   RANDOM()
        register( new NumForm());   //   NUMBER()
        register( new Count());     //   COUNT()
        // Var, PVar, StDev and PStDev fetch this entry by the name "Mean" and cast it, so it has
        // to stay registered as a Mean instance.
        register( new Mean());      //   MEAN()
        register( new Median());    //   MEDIAN()
        register( new GMean());     //   GMEAN()
        register( new HMean());     //   HMEAN()
        register( new Range());     //   RANGE()
        register( new Var());       //   VAR()
        register( new PVar());      //   PVAR()
        register( new StDev());     //   STDEV()
        register( new PStDev());    //   PSTDEV()
        register( new SumSq());     //   SUMSQ()
        register( new Sin());       //   SIN()
        register( new Cos());       //   COS()
        register( new Tan());       //   TAN()
        register( new ASin());      //   ARCSINE()
        register( new ACos());      //   ARCCOS()
        register( new ATan());      //   ARCTAN()
        register( new Pi());        //   PI
        register( new Log());       //   LOG()
        register( new ALog());      //   ALOG()
        register( new LogN());      //   LOGN()
        register( new ALogN()); //   ALOGN()
        register( new Ln());        //   LN()
        register( new Ln1());       //   LN1()
        register( new Exp());       //   EXP()
        register( new Exp1());      //   EXP1()
        register( new e());         //   e
//
//  Logical Functions
//
        register( new AnyOf()); //   ANYOF()
        register( new AllOf()); //   ALLOF()
        register( new OneOf()); //   ONEOF()
        register( new Choose());    //   CHOOSE()
        register( new Member());    //   MEMBER()
        register( new WhichMember());   //   WHICHMEMBER()
        register( new IsEmpty());   //   IsEmpty()
        register( new Between());   //   BETWEEN()
        register( new Within());    //   WITHIN()
        register( new IFT());       //   IFT()
        register( new IFTE());      //   IFTE()
//
//  Text Functions
    //
        register( new Length());        //   Length()
        register( new Concat());        //   Concat()
        register( new Mid());       //   Mid()
        register( new Left());      //   Left()
        register( new Right());     //   Right()
        register( new Insert());        //   Insert()
        register( new Delete());        //   Delete()
        register( new Replace());       //   Replace()
        register( new Pos());       //   Pos()
        register( new BeginsWith());        //   BeginsWith()
        register( new EndsWith());      //   EndsWith()
        register( new Contains());      //   Contains()
        register( new Repeat());        //   Repeat()
        register( new Upper());     //   Upper()
        register( new Lower());     //   Lower()
        register( new Trim());      //   Trim()
        register( new UpperFirst());        //   UpperFirst()
        register( new UpperWords());        //   UpperWords()
        register( new Tokenize());
        register( new Transliterate()); //   Transliterate()
        register( new ASCIIChar()); //   AsciiChar()
        register( new ASCIICode()); //   AsciiCode()
        register( new CharForm());      //   CharForm()
        register( new URLEncode()); //   Encode()
        register( new URLEncoding());   //   URLEncoding()
//
//  Date Functions
//
        register( new Today()); //   Today()
        register( new DayOf()); //   DayOf()
        register( new DateOf());    //   DateOf()
        register( new TimeOf());    //   TimeOf()
        register( new MonthOf());   //   MonthOf()
        register( new YearOf());    //   YearOf()
        register( new MonthName()); //   MonthName()
        register( new MonthAbbrev());   //   MonthAbbrev()
        register( new DayOfWeek()); //   DayOfWeek()
        register( new DayOfYear()); //   DayOfYear()
        register( new WeekOfYear());    //   WeekOfYear()
        register( new DayName());   //   DayName()
        register( new DayAbbrev()); //   DayAbbrev()
        register( new AddDays());   //   AddDays()
        register( new AddMonths()); //   AddMonths()
        register( new AddYears());  //   AddYears()
        register( new MakeDate());  //   MakeDate()
        register( new MakeDateTime());// MakeDateTime()
        register( new LastDayOfMonth());    //   LastDayOfMonth()
        register( new WorkDays());  //   WorkDays()
        register( new DateForm());  //   DateForm()
        register( new DateTimeForm());  //   DateTimeForm()
//
//  Time Functions
//
        register( new Now());   //   Now()
        register( new TimeStamp()); //   TimeStamp()
        register( new HourOf());    //   HourOf()
        register( new MinuteOf());  //   MinuteOf()
        register( new SecondOf());  //   SecondOf()
        register( new AddSeconds());    //   AddSeconds()
        register( new AddMinutes());    //   AddMinutes()
        register( new AddHours());  //   AddHours()
        register( new MakeTime());  //   MakeTime()
        register( new TimeSpan());  //   TimeSpan()
        register( new TimeForm());  //   TimeForm()
//
//  Special Functions
//
        register( new NumberTH());  //   Number() & TH()
        register( new SpellNumber());   //   SpellNumber()
        register( new SpellNumberTH()); //   SpellNumber() & TH()
        register( new SpellCurrency()); //   SpellCurrency()
//
//
//
        register( new Choices());   //   Choices()
        register( new ValidChoice());   //   ValidChoice()
        register( new OverflowPage());  //   OverflowPage()
        register( new Page());  //   Page()
        register( new PageCount()); //   PageCount()
        // PartLabel fetches this entry by name and casts it inside its try block; without it the
        // lookup yields the placeholder and PARTLABEL would return empty.
        register( new Part());  //   Part()
        register( new PartLabel()); //   PartLabel()
        register( new PartCount()); //   PartCount()
        register( new PrintedPage());   //   PrintedPage()
        register( new PrintedPageCount());  //   PrintedPageCount()
        register( new Printing());  //   Printing()

        register( new Row());   //   Row()
        register( new RowCount());  //   RowCount()
        register( new MakeList());  //   MakeList()
        register( new CollapseList());  //   CollapseList()
        register( new MakeColumn());    //   MakeColumn()
        register( new CollapseColumn());    //   CollapseColumn()
        register( new Column());    //   Column()
//
//  Data Representation Functions
//
        register( new ToDate());    //   ToDate()
        register( new ToDateTime());    //   ToDateTime()
        register( new ToBoolean()); //   ToBoolean()
        register( new ToPicture()); //   ToPicture()
        register( new ToSignature());   //   ToSignature()
        register( new ToTime());    //   ToTime()
        register( new ToNumber());  //   ToNumber()
        register( new ToText());    //   ToText()

        register( new TemplateName());  //   TemplateName()
        register( new TemplateStatus());    //   TemplateStatus()
        register( new TemplateID());    //   TemplateID()
        register( new TemplateRevision());  //   TemplateRevision()
        register( new AuthorName());    //   AuthorName()
        register( new AuthorOrg()); //   AuthorOrg()
        register( new CellRef());   //   CellRef()
        register( new External());  //   External()
        register( new UserName());  //   UserName()
        register( new TabDirection());  //   TabDirection()
        register( new CountMembers());  //   CountMembers(x,y,z)
//
//  Formula Functions
//
        register( new IfThen());    //   IfThen()
        register( new IfThenElse());    //   IfThenElse()
        register( new Return());    //   Return()
//
//  Action Functions
//
        register( new Alert()); //   Alert()
        register( new Help());  //   Help()
//
//  Hidden Functions
//
        register( new Element());   //  Element()
    }

}
