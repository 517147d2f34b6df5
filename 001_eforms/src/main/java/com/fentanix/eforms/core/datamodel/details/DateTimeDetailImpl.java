package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.globalization.Localization;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date/time detail class
 */
public class DateTimeDetailImpl
{
  /**
   * Create a local date/time instance.
   *
   * @param year    The year.
   * @param month   The month.
   * @param day     The day.
   * @param hours   The hour.
   * @param minutes The minute.
   * @param seconds The seconds.
   */
  public DateTimeDetailImpl(
    int year,
    int month,
    int day,
    int hours,
    int minutes,
    int seconds)
  {
    // The six fields become a calendar through Localization.getCalendar, which the calendar
    // constructor then normalizes.
    this(Localization.getCalendar(year, month, day, hours, minutes, seconds));
  }

  /**
   * Create a new date/time detail instance from a calendar.
   *
   * @param calendar The date/time to interpret in the user's locale and
   *                 time zone.
   */
  public DateTimeDetailImpl(Calendar calendar)
  {
    // Set the date/time without milliseconds.
    Calendar cal = (Calendar)calendar.clone();
    // The clone keeps the caller's calendar unchanged when milliseconds are cleared. Dropping
    // milliseconds means two instants in the same second compare equal; for example, 10:00:00.250
    // and 10:00:00.900 are equal.
    cal.set(Calendar.MILLISECOND, 0);
    // This is the one stored instant; both calendars below are derived from it, and compareTo uses
    // only it.
    this.dateTime = cal.getTime();

    // Local fields are fixed to the user's time zone and locale at construction time. Later
    // changes to UserContext do not affect this instance.
    this.calendar = Calendar.getInstance(
      UserContext.getTimeZone(), UserContext.getLocale());
    this.calendar.setTime(this.dateTime);

    // This gives the same instant's fields in UTC. For example, 23:30 local at UTC-2 is 01:30 the
    // next day in UTC, so getDayInUTC can differ from getDay.
    this.utcCalendar = Calendar.getInstance(
      TimeZone.getTimeZone("UTC"), UserContext.getLocale());
    this.utcCalendar.setTime(this.dateTime);
  }

  /**
   * Create a new date/time detail instance from a date object.
   *
   * @param date The date and time to interpret in the users locale and
   *             time zone.
   */
  public DateTimeDetailImpl(Date date)
  {
    this(Localization.getCalendar(date));
  }

  /**
   * Get the year local to this date/time detail.
   *
   * @return The year.
   */
  public int getYear()
  {
    return this.calendar.get(Calendar.YEAR);
  }

  /**
   * Get the month local to this date/time detail. (valid range is 1-12)
   *
   * @return The month.
   */
  public int getMonth()
  {
    // Calendar.MONTH is zero-based, so adding 1 gives 1-12.
    return this.calendar.get(Calendar.MONTH) + 1;
  }

  /**
   * Get the day of month local to this date/time detail. (valid range is 1-31)
   *
   * @return The day of month.
   */
  public int getDay()
  {
    return this.calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Get the hour local to this date/time detail. (valid range is 0-23)
   *
   * @return The hour.
   */
  public int getHours()
  {
    return this.calendar.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Get the minute local to this date/time detail. (valid range is 0-59)
   *
   * @return The minutes.
   */
  public int getMinutes()
  {
    return this.calendar.get(Calendar.MINUTE);
  }

  /**
   * Get the second local to this date/time detail. (valid range is 0-59)
   *
   * @return The seconds.
   */
  public int getSeconds()
  {
    return this.calendar.get(Calendar.SECOND);
  }

  /**
   * Get the year local to UTC.
   *
   * @return The year.
   */
  public int getYearInUTC()
  {
    return this.utcCalendar.get(Calendar.YEAR);
  }

  /**
   * Get the month local to UTC. (valid range is 1-12)
   *
   * @return The month.
   */
  public int getMonthInUTC()
  {
    return this.utcCalendar.get(Calendar.MONTH) + 1;
  }

  /**
   * Get the day of month local to UTC. (valid range is 1-31)
   *
   * @return The day of month.
   */
  public int getDayInUTC()
  {
    return this.utcCalendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Get the hour local to UTC. (valid range is 0-23)
   *
   * @return The hour.
   */
  public int getHoursInUTC()
  {
    return this.utcCalendar.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Get the minute local to UTC. (valid range is 0-59)
   *
   * @return The minutes.
   */
  public int getMinutesInUTC()
  {
    return this.utcCalendar.get(Calendar.MINUTE);
  }

  /**
   * Get the second local to UTC. (valid range is 0-59)
   *
   * @return The seconds.
   */
  public int getSecondsInUTC()
  {
    return this.utcCalendar.get(Calendar.SECOND);
  }

  /**
   * Get the date/time.
   * 
   * @return The date/time.
   */
  public Date getDateTime()
  {
    // Returns a copy, so changing it does not shift this instance's stored instant away from its
    // calendars.
    return (Date)this.dateTime.clone();
  }

  /**
   * Determine if two objects are equal.
   *
   * @param obj The object to which this date detail is compared.
   *
   * @return true - The date/time details are equal.
   *         false - The date/time details are not equal.
   */
  public boolean equals(Object obj)
  {
    // Equality is by instant, to the second; the time zone and locale of the calendars play no
    // part.
    return obj instanceof DateTimeDetailImpl && this.compareTo(obj) == 0;
  }

  /**
   * Get a hash code consistent with equals.
   *
   * @return The hash code of the stored date/time.
   */
  public int hashCode()
  {
    return this.dateTime.hashCode();
  }

  /**
   * Comparse this date/time detail against another.
   *
   * @param obj The object to which this date/time detail is compared.
   *
   * @return -1 - This date/time detail is less.
   *          0 - The date/time details are equal.
   *          1 - This date/time detail is greater.
   */
  public int compareTo(Object obj)
  {
    // Verify that we are being compared to another date/time Detail
    if (!(obj instanceof DateTimeDetailImpl))
      throw new ClassCastException(ValueImpl.getDateCastErrorMessage());

    // Compare the date/time details
    return this.dateTime.compareTo(((DateTimeDetailImpl)obj).dateTime);
  }

  /**
   * Create a date/time detail based on a canonical string representation.
   *
   * @param value The string representation of the date/time detail.
   *
   * @return The parsed date/time detail instance.
   */
  static public DateTimeDetailImpl parse(String value)
  {
    return Canonicalizer.parseDateTime(value);
  }

  /**
   * Get a canonical string representation of this date/time detail instance.
   *
   * @return The string representation of this date/time detail instance.
   */
  public String toString()
  {
    return Canonicalizer.toString(this);
  }

  // Private Data Members
  private Date dateTime;
  private Calendar calendar;
  private Calendar utcCalendar;
}
// ****************** End DateTimeDetailImpl.java *********************
