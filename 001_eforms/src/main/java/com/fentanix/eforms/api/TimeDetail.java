/*
 * Holds an hour, minute and second by wrapping a TimeDetailImpl, which each constructor builds and
 * each getter reads.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;

import java.util.Calendar;
import java.util.Date;

/**
 * The TimeDetail class holds details of a Time Field:
 * the hour, minute and second.
 */
public class TimeDetail {

    /**
     * The three values are passed on as given, and this class checks no range.
     */
    public TimeDetail(int hour, int minute, int second) {
       	timeDetail = new TimeDetailImpl(hour, minute, second);
    }

    public TimeDetail(Date date) {
    	timeDetail = new TimeDetailImpl(date);
    }

    public TimeDetail(Calendar calendar) {
    	timeDetail = new TimeDetailImpl(calendar);
    }

    /**
     * Package-private, and it keeps the given impl itself, so later changes to that object show
     * through this wrapper.
     */
    TimeDetail(TimeDetailImpl timeDetail) {
        this.timeDetail = timeDetail;
    }

    TimeDetailImpl getTimeDetail() {
        return this.timeDetail;
    }

    public int getHours() {
        return timeDetail.getHours();
    }

    public int getMinutes() {
       return timeDetail.getMinutes();
    }

    public int getSeconds() {
        return timeDetail.getSeconds();
    }

    private TimeDetailImpl timeDetail;
}
