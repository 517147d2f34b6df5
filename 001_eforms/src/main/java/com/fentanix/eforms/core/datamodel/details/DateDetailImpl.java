package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.globalization.Localization;

import java.util.Calendar;
import java.util.Date;

/**
 * Date detail class
 */
public class DateDetailImpl
{
  /**
   * Create a new date detail instance.
   *
   * @param year  The year.
   * @param month The month.
   * @param day  The day.
   */
  public DateDetailImpl(int year, int month, int day)
  {
    // Values are stored as passed, with no range check, so an out-of-range month or day is kept
    // and compared as a plain integer.
    this.year = year;
    this.month = month;
    this.day = day;
  }

  /**
   * Create a new date detail instance from a calendar.
   *
   * @param calendar The calendar from which to initialize the date detail.
   */
  public DateDetailImpl(Calendar calendar)
  {
    // Calendar.MONTH is zero-based, so 1 is added to store months as 1-12; for example, MONTH 0
    // becomes month 1.
    this(
      calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH) + 1,
      calendar.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Create a new date detail instance from a date object.
   *
   * @param date The date from which to initialize the date detail.
   */
  public DateDetailImpl(Date date)
  {
    // Year, month and day are read from the calendar that Localization.getCalendar returns for
    // this date.
    this(Localization.getCalendar(date));
  }

  /**
   * Get the year.
   *
   * @return The year.
   */
  public int getYear()
  {
    return this.year;
  }

  /**
   * Get the month. (valid range is 1-12)
   *
   * @return The month.
   */
  public int getMonth()
  {
    return this.month;
  }

  /**
   * Get the day of month. (valid range is 1-31)
   *
   * @return The day of month.
   */
  public int getDay()
  {
    return this.day;
  }

  /**
   * Determine if two objects are equal.
   *
   * @param obj The object to which this date detail is compared.
   *
   * @return true - The date details are equal.
   *         false - The date details are not equal.
   */
  public boolean equals(Object obj)
  {
    // Equal only when year, month and day all match.
    return (obj instanceof DateDetailImpl) && this.compareTo(obj) == 0;
  }

  /**
   * Get a hash code consistent with equals.
   *
   * @return The hash code.
   */
  public int hashCode()
  {
    return (this.year * 31 + this.month) * 31 + this.day;
  }

  /**
   * Comparse this date detail against another.
   *
   * @param obj The object to which this date detail is compared.
   *
   * @return -1 - This date detail is less.
   *          0 - The date details are equal.
   *          1 - This date detail is greater.
   */
  public int compareTo(Object obj)
  {
    // Verify that we are being compared to another date Detail
    if (!(obj instanceof DateDetailImpl))
      throw new ClassCastException(ValueImpl.getDateCastErrorMessage());

    // Compare the date details
    DateDetailImpl dateDetail = (DateDetailImpl)obj;
    // Year is compared first, then month, then day. For example, (5, 12, 31) is less than (6, 1,
    // 1) because the year decides before the month is looked at.
    if (this.year < dateDetail.year)
      return -1;

    if (this.year > dateDetail.year)
      return 1;

    if (this.month < dateDetail.month)
      return -1;

    if (this.month > dateDetail.month)
      return 1;

    if (this.day < dateDetail.day)
      return -1;

    if (this.day > dateDetail.day)
      return 1;

    return 0;
  }

  /**
   * Create a date detail based on a canonical string representation.
   *
   * @param value The string representation of the date detail.
   *
   * @return The parsed date detail instance.
   */
  static public DateDetailImpl parse(String value)
  {
    // Parsing and toString both go through Canonicalizer, so the canonical text format is defined
    // there.
    return Canonicalizer.parseDate(value);
  }

  /**
   * Get a canonical string representation of this date detail instance.
   *
   * @return The string representation of this date detail instance.
   */
  public String toString()
  {
    return Canonicalizer.toString(this);
  }

  // Private Data Members
  private int year;
  private int month;
  private int day;
}
// ********************* End DateDetailImpl.java ********************
