package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.globalization.Localization;

import java.util.Calendar;
import java.util.Date;

/**
 * Time detail class
 */
public class TimeDetailImpl
{
  /**
   * Create a new time detail instance.
   *
   * @param hours   The hour.
   * @param minutes The minute.
   * @param seconds The seconds.
   */
  public TimeDetailImpl(int hours, int minutes, int seconds)
  {
    // Values are stored as passed, with no range check, so out-of-range values are kept and
    // compared as plain integers.
    this.hours = hours;
    this.minutes = minutes;
    this.seconds = seconds;
  }

  /**
   * Create a new time detail instance from a calendar.
   *
   * @param calendar The calendar from which to initialize the time detail.
   */
  public TimeDetailImpl(Calendar calendar)
  {
    // HOUR_OF_DAY gives 0-23, whereas HOUR would give 0-11. Milliseconds and the date part are
    // dropped.
    this(
      calendar.get(Calendar.HOUR_OF_DAY),
      calendar.get(Calendar.MINUTE),
      calendar.get(Calendar.SECOND));
  }

  /**
   * Create a new time detail instance from a date object.
   *
   * @param date The date from which to initialize the time detail.
   */
  public TimeDetailImpl(Date date)
  {
    // Hours, minutes and seconds are read from the calendar that Localization.getCalendar returns
    // for this date.
    this(Localization.getCalendar(date));
  }

  /**
   * Get the hour. (valid range is 0-23)
   *
   * @return The hour.
   */
  public int getHours()
  {
    return this.hours;
  }

  /**
   * Get the minute. (valid range is 0-59)
   *
   * @return The minutes.
   */
  public int getMinutes()
  {
    return this.minutes;
  }

  /**
   * Get the second. (valid range is 0-59)
   *
   * @return The seconds.
   */
  public int getSeconds()
  {
    return this.seconds;
  }

  /**
   * Determine if two objects are equal.
   *
   * @param obj The object to which this time detail is compared.
   *
   * @return true - The time details are equal.
   *         false - The time details are not equal.
   */
  public boolean equals(Object obj)
  {
    // Equal only when hours, minutes and seconds all match.
    return obj instanceof TimeDetailImpl && this.compareTo(obj) == 0;
  }

  /**
   * Get a hash code consistent with equals.
   *
   * @return The hash code of this time detail.
   */
  public int hashCode()
  {
    return (this.hours * 60 + this.minutes) * 60 + this.seconds;
  }

  /**
   * Comparse this time detail against another.
   *
   * @param obj The object to which this time detail is compared.
   *
   * @return -1 - This time detail is less.
   *          0 - The time details are equal.
   *          1 - This time detail is greater.
   */
  public int compareTo(Object obj)
  {
    // Verify that we are being compared to another time Detail
    if (!(obj instanceof TimeDetailImpl))
      throw new ClassCastException(ValueImpl.getTimeCastErrorMessage());

    // Compare the time details
    TimeDetailImpl timeDetail = (TimeDetailImpl)obj;
    // Hours are compared first, then minutes, then seconds. For example, 9:59:59 is less than
    // 10:00:00 because the hour decides first.
    if (this.hours < timeDetail.hours)
      return -1;

    if (this.hours > timeDetail.hours)
      return 1;

    if (this.minutes < timeDetail.minutes)
      return -1;

    if (this.minutes > timeDetail.minutes)
      return 1;

    if (this.seconds < timeDetail.seconds)
      return -1;

    if (this.seconds > timeDetail.seconds)
      return 1;

    return 0;
  }

  /**
   * Create a time detail based on a canonical string representation.
   *
   * @param value The string representation of the time detail.
   *
   * @return The parsed time detail instance.
   */
  static public TimeDetailImpl parse(String value)
  {
    // Parsing and toString both go through Canonicalizer, so the canonical text format is defined
    // there.
    return Canonicalizer.parseTime(value);
  }

  /**
   * Get a canonical string representation of this time detail instance.
   *
   * @return The string representation of this time detail instance.
   */
  public String toString()
  {
    return Canonicalizer.toString(this);
  }

  // Private Data Members
  private int hours;
  private int minutes;
  private int seconds;
}
// ********************* End TimeDetailImpl.java ********************
