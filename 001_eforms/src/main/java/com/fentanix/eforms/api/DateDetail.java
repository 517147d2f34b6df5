package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;

import java.util.Calendar;
import java.util.Date;

/**
 * Facilitates storing and retrieving date information.
 */
public class DateDetail
{
	
  /**
   * Create a DateDetail object from the specified year, month, and day
   * information.
   */
  public DateDetail(int year, int month, int day)
  {
    // Field checks and month numbering are left to DateDetailImpl; this class adds none.
    dateDetail = new DateDetailImpl(year, month, day);
  }
  
  /**
   * Create a DateDetail object from the specified java.util.Date object.
   */
  public DateDetail(Date dateTime)
  {
    dateDetail = new DateDetailImpl(dateTime);
  }
  
  /**
   * Create a DateDetail object from the specified java.util.Calendar object.
   */
  public DateDetail(Calendar dateTime)
  {
    dateDetail = new DateDetailImpl(dateTime);
  }
  
  /**
   * Get the year information.
   */
  public int getYear()
  {
    return dateDetail.getYear();
  }

  /**
   * Get the month information.
   */
  public int getMonth()
  {
    return dateDetail.getMonth();
  }

  /**
   * Get the day information.
   */
  public int getDay()
  {
    return dateDetail.getDay();
  }

  
  ///////////////////////////////////
  // Protected members
  ///////////////////////////////////
  
  DateDetail(DateDetailImpl dateDetail)
  {
    // Shares the given implementation object, so any later change to it shows through this
    // wrapper.
    this.dateDetail = dateDetail;
  }
  
  /**
   * Package-private; returns the shared implementation object, not a new one.
   */
  DateDetailImpl getDateDetail()
  {
    return dateDetail;
  }
  
  
  ///////////////////////////////////
  // Private members
  ///////////////////////////////////

  private DateDetailImpl dateDetail;

}
