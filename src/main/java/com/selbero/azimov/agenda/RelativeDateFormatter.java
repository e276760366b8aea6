/*
 * Turns a date into a short label relative to the clock's now: the time for today, a "yesterday"
 * string, a weekday name for earlier days in the same week, and otherwise a "yy-MM-dd" date. A
 * null date returns null.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.StringIds;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RelativeDateFormatter {

    private DateFormat shortDateFormat = null;
	private DateFormat timeFormat = null;
    private Clock clock = null;
    
    public RelativeDateFormatter() {
    	this.shortDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
    	this.timeFormat = new SimpleDateFormat("hh-mm a", Locale.getDefault());
    	this.clock = new Clock() {
			@Override
			public Date now() {
				return new Date();
			}
    	};
    }
    
	public String formatRelativeDate(
			final Date date, final Context context) {
		String lastFetchedValue = null;
		
		if (date != null) {
			final GregorianCalendar last = new GregorianCalendar();
			last.setTime(date);
			final GregorianCalendar today = new GregorianCalendar();
			today.setTime(this.clock.now());
			
			final int dayC = today.get(Calendar.DAY_OF_YEAR);
			final int dayL = last.get( Calendar.DAY_OF_YEAR);
			final int yearC = today.get(Calendar.YEAR);
			final int yearL = last.get(Calendar.YEAR);
			
			final int yearDiff = yearC - yearL;
			
			final int dayMax = last.isLeapYear(last.get(Calendar.YEAR)) ? 366 : 365;
			
			final DateFormat shortFormat = this.shortDateFormat;
			final DateFormat longFormat = this.timeFormat;
			
			// Checks run in order. Same day and year gives the 12-hour "hh-mm a" time. One day
			// back gives yesterday, including across a year boundary: with today on day 1 and the
			// date on day 366 of a leap previous year, dayMax is 366, so it matches.
			if ((dayC == dayL) && yearDiff == 0) {
				lastFetchedValue = longFormat.format(last.getTime());
			} else if ((dayC - 1 == dayL && yearDiff == 0) 
					|| (dayC == 1 && dayL == dayMax && yearDiff == 1)) { 
				lastFetchedValue = context.getString(StringIds.yesterday);
			} else {
				final int weekC = today.get(Calendar.WEEK_OF_YEAR);
				final int weekL = last.get(Calendar.WEEK_OF_YEAR);
				
				// Within the same week number and year and fewer than 7 days apart, in either
				// direction, the short weekday name is used. getShortWeekdays is indexed directly
				// by DAY_OF_WEEK, whose values run from 1 to 7.
				if (weekC == weekL && yearDiff == 0 && Math.abs(dayC - dayL) < 7) {
					lastFetchedValue = DateFormatSymbols.getInstance().
						getShortWeekdays()[last.get(Calendar.DAY_OF_WEEK)];
				}
			}
			
			if(TextUtils.isEmpty(lastFetchedValue)) {
				lastFetchedValue = shortFormat.format(last.getTime());
			}
		}
		
		return lastFetchedValue;
	}

}
