/*
 * Formats the widget header from a snapshot of the current time in the given zone. The snapshot is
 * taken once in the constructor, so every call reflects that same moment. The header holds the
 * weekday and/or month name as the preferences choose, optionally followed by the week number. The
 * day of the month can be zero-padded.
 */
package com.dortelin.calendar.widget;

import android.text.format.DateUtils;
import android.text.format.Time;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.util.TimeUtils;

import java.util.TimeZone;

public class DateFormatter
{
	private TimeZone timeZone;
	private Time time;

	/**
	 * Helper class for formatting today's date
	 * @param timeZone
	 */
	public DateFormatter(TimeZone timeZone) {
		this.timeZone = timeZone;
		// The time is captured here only. A formatter kept past midnight would still show the
		// previous day.
		time = new Time(this.timeZone.getID());
		time.setToNow();
	}
	
	public String formatHeader(Preferences prefs) {
		StringBuilder text = new StringBuilder();

		if (prefs.showMonthName.equals("none")) {
			// Time.weekDay counts from 0 for Sunday, while DateUtils expects the Calendar
			// constants, which start at 1 for Sunday; hence the +1. An unrecognised showMonthName
			// value adds no name at all, so only the week number can appear.
			text.append(DateUtils.getDayOfWeekString(time.weekDay+1, 
				DateUtils.LENGTH_MEDIUM));
		} else if (prefs.showMonthName.equals("replace_week_day")) {
			text.append(DateUtils.getMonthString(time.month, 
				DateUtils.LENGTH_MEDIUM));
		} else if (prefs.showMonthName.equals("separately")) { 
			text.append(DateUtils.getMonthString(time.month, 
					DateUtils.LENGTH_MEDIUM));
			text.append("  ");
			text.append(DateUtils.getDayOfWeekString(time.weekDay + 1,
					DateUtils.LENGTH_MEDIUM));
		}
		if (prefs.showWeekNums) {
			appendWeekNum(text, time, timeZone, prefs.weekNumberShift);
		}
		
		return text.toString();
	}


	private TimeUtils mWeekCalc;
	
	private void appendWeekNum(StringBuilder r, Time time, TimeZone timeZone, int weekNumberShift) {
		if (mWeekCalc == null) {
			mWeekCalc = new TimeUtils();
		}
		
		// The week number is appended in parentheses, for example " (23)". The TimeUtils instance
		// is created on first use and then reused.
		r.append(" (")
			.append(mWeekCalc.getWeekOfYear(time.toMillis(true), timeZone, weekNumberShift))
			.append(')');
	}
	

	public String formatDayOfMonth(Preferences prefs) {
		String text = null;
		
		// Only days 1 to 9 get a leading zero. For example, day 7 becomes "07" while day 17 stays
		// "17".
		if (prefs.dayPrependZero) {
			if (time.monthDay < 10) {
				text = "0" + time.monthDay;
			} else {
				text = String.valueOf(time.monthDay);
			}
		} else {
			text = String.valueOf(time.monthDay);
		}
	
		return text;
	}

}
