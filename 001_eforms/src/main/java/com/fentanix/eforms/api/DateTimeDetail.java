package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;

import java.util.Calendar;
import java.util.Date;

/**
 * Facilitates storing and retrieving date and time information with Universal
 * Time Coordinate support.
 */
public class DateTimeDetail
{
  /**
   * Create a DateTimeDetail object from the specified Date and Time
   * information.
   * 
   * @param year
   *            year value
   * @param month
   *            month value
   * @param day
   *            day value
   * @param hour
   *            hour value
   * @param minute
   *            minute value
   * @param second
   *            second value
   */
  public DateTimeDetail(int year, int month, int day, int hour, int minute,
						int second)
  {
	// Field checks and month numbering are left to DateTimeDetailImpl; nothing is validated here.
	dateTimeDetail = new DateTimeDetailImpl(year, month, day, hour, minute,
											second);
  }

  /**
   * Create a DateTimeDetail object from the specified java.util.Date object.
   */
  public DateTimeDetail(Date dateTime)
  {
	dateTimeDetail = new DateTimeDetailImpl(dateTime);
  }

  /**
   * Create a DateTimeDetail object from the specified java.util.Calendar
   * object.
   */
  public DateTimeDetail(Calendar dateTime)
  {
	dateTimeDetail = new DateTimeDetailImpl(dateTime);
  }

  /**
   * Get the year information not adjusted for Universal Time Coordinates.
   */
  public int getYear()
  {
	// The plain getters read the stored fields; the InUTC getters read the same moment shifted to
	// UTC. Any field can differ, not only the hour. For example, 23:30 on the last day of a year,
	// in a zone one hour behind UTC, is 00:30 on the first day of the next year in UTC, so year,
	// month, day and hour all change.
	return dateTimeDetail.getYear();
  }

  /**
   * Get the month information not adjusted for Universal Time Coordinates.
   */
  public int getMonth()
  {
	return dateTimeDetail.getMonth();
  }

  /**
   * Get the day information not adjusted for Universal Time Coordinates.
   */
  public int getDay()
  {
	return dateTimeDetail.getDay();
  }

  /**
   * Get the hour information not adjusted for Universal Time Coordinates.
   */
  public int getHours()
  {
	return dateTimeDetail.getHours();
  }

  /**
   * Get the minute information not adjusted for Universal Time Coordinates.
   */
  public int getMinutes()
  {
	return dateTimeDetail.getMinutes();
  }

  /**
   * Get the second information not adjusted for Universal Time Coordinates.
   */
  public int getSeconds()
  {
	return dateTimeDetail.getSeconds();
  }

  /**
   * Get the year information adjusted for Universal Time Coordinates.
   */
  public int getYearInUTC()
  {
	// Take every field from one group. Mixing plain and InUTC getters can assemble a time that
	// matches neither reading.
	return dateTimeDetail.getYearInUTC();
  }

  /**
   * Get the month information adjusted for Universal Time Coordinates.
   */
  public int getMonthInUTC()
  {
	return dateTimeDetail.getMonthInUTC();
  }

  /**
   * Get the day information adjusted for Universal Time Coordinates.
   */
  public int getDayInUTC()
  {
	return dateTimeDetail.getDayInUTC();
  }

  /**
   * Get the hour information adjusted for Universal Time Coordinates.
   */
  public int getHoursInUTC()
  {
	return dateTimeDetail.getHoursInUTC();
  }

  /**
   * Get the minute information adjusted for Universal Time Coordinates.
   */
  public int getMinutesInUTC()
  {
	return dateTimeDetail.getMinutesInUTC();
  }

  /**
   * Get the second information adjusted for Universal Time Coordinates.
   */
  public int getSecondsInUTC()
  {
	return dateTimeDetail.getSecondsInUTC();
  }

  /**
   * Get the stored date and time as a Date.
   */
  public Date getDateTime()
  {
	return dateTimeDetail.getDateTime();
  }

  /////////////////////////////////////////////////////////////////
  // Protected Members
  /////////////////////////////////////////////////////////////////

  DateTimeDetail(DateTimeDetailImpl dateTimeDetail)
  {
	// Shares the given implementation object instead of building a new one, so any later change to
	// it shows through this wrapper.
	this.dateTimeDetail = dateTimeDetail;
  }

  DateTimeDetailImpl getDateTimeDetail()
  {
	// Hands out the shared implementation object, not a new one.
	return dateTimeDetail;
  }

  /////////////////////////////////////////////////////////////////
  // Private Members
  /////////////////////////////////////////////////////////////////

  private DateTimeDetailImpl dateTimeDetail;

}
