/*
 * Formats the date label for each agenda row relative to a "now" captured at construction. It
 * picks between today/tomorrow words, a date range and a days/weeks/months-left count. For date
 * text it can add zero padding and week numbers. The instance is stateful: lastText remembers the
 * last label it returned, so repeated dates can be hidden while rows are formatted in order.
 * clearLast resets that memory, for example before a new list. The today and tomorrow strings and
 * the tomorrow date are computed lazily and cached.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.util.TimeUtils;

import java.util.TimeZone;

public class EventTextFormatter
{
	private String lastText;
	private String tomorrowText;
	private String todayText;
	private TimeZone timeZone;
	private Context context;
	private Time nowTime;
	private long nowMillis;
	private TimeUtils weekCalculator;
	private Time daysTime;
	private Time tomorrowTime = null;

	/**
	 * Helper class for formatting event date
	 * @param context
	 * @param timeZone
	 */
	public EventTextFormatter(Context context, TimeZone timeZone) {
		this.timeZone = timeZone;
		this.context  = context;
		nowTime = new Time(this.timeZone.getID());
		nowTime.setToNow();
		// nowTime and nowMillis are fixed here, so all day counts in this instance measure from
		// the moment of construction.
		nowMillis  = nowTime.toMillis(false);
		daysTime = new Time(this.timeZone.getID());
	}
	
	public String formatEventText(AgendaEvent event, Preferences preferences) {
		String text = null;
		
		long start = event.beginLocal;
		long end = event.endLocal;
		boolean allDay = event.allDay;
		// Entries with no local start, such as tasks without a due date or tasks whose times
		// TaskLoader cleared, get no date text.
		if (start == 0) return text;
		
		// The today and tomorrow words bypass zero padding and week numbers, which apply only to
		// the computed date or count.
		if (preferences.showTodayTomorrow && isToday(event)) {
			text = getTodayText(); 
		} else if (preferences.showTodayTomorrow && isTomorrow(event)) {
			text = getTomorrowText();
		} else {
			// "disabled" selects a normal date range. Any other businessDaysLeft value selects the
			// countdown text.
			if (preferences.businessDaysLeft.equals("disabled")) {
				text = formatDate(preferences, start, end, allDay);			
			} else {
				text = formatDaysLeft(preferences, start, end, allDay);
			}
			
			if (preferences.eventTimePrependZero) {
				text = TimeUtils.padSingleDigits(text);
			}
			
			if (preferences.showWeekNums) {
				text = appendWeekNumber(text, start, preferences.weekNumberShift);
			}
		}

		// With the scrollable hack, duplicate hiding is turned off, so every row keeps its own
		// label.
		boolean hideOnDuplicates = preferences.hideDuplicateDates;
		if (preferences.useScrollableHack) {
			hideOnDuplicates = false;
		}
		
		boolean hide = preferences.fontSize.when != 0 && !preferences.hideText.when;

		// lastText changes only when a label is returned. A run of equal labels is therefore
		// compared against the first one shown.
		if (!hide || (hideOnDuplicates && lastText != null && text.equals(lastText)))
		{
			text = null;
		} else {
			lastText = text;
		}

		return text;
	}
	
	private String appendWeekNumber(String text, long timeInMillis, int weekNumberShift) {
		if (weekCalculator == null) {
			weekCalculator = new TimeUtils();
		}
		
		StringBuilder weekNum = new StringBuilder(text);
		weekNum.append(" (");
		weekNum.append(weekCalculator.getWeekOfYear(timeInMillis, timeZone, weekNumberShift));
		weekNum.append(')');
		return weekNum.toString();
	}

	private String formatDate(Preferences prefs, long start, long end, boolean allDay) {
        final String timezone = timeZone.getID();
		int flags;
		if (prefs.showShortDow) {
	        flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY;
		} else {
			flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
		}
		// For all-day events the range runs from start to end. For timed events start is passed
		// twice, which formats a single moment.
		long eventTime = allDay ? end : start;
        return TimeUtils.formatDateRange(context, start, eventTime, flags, timezone).toString();
	}
	
	private String formatDaysLeft(Preferences prefs, long start, long end, boolean allDay) {
		daysTime.set(start);
		String text = null;

		Resources res = context.getResources();
		
		// "long_days" sets only longFormat, "short_days" sets both, and "short_full" sets only
		// shortFormat. Any other non-disabled value sets neither. longFormat keeps the count in
		// days and never converts it to weeks or months.
		boolean longFormat = prefs.businessDaysLeft.equals("long_days") || prefs.businessDaysLeft.equals("short_days");
		boolean shortFormat = prefs.businessDaysLeft.equals("short_days") || prefs.businessDaysLeft.equals("short_full");
		
		if (shortFormat || !TimeUtils.isSameYearNotBefore(start, nowTime)) {
			// Integer division truncates, and 1 is added. For example, an event 20 days ahead
			// gives 21, and one 12 hours ago gives 1. A negative result is clamped to 0.
			int daysLeft = 1 + (int) ((daysTime.toMillis(false) - nowMillis) / DateUtils.DAY_IN_MILLIS);
			daysLeft = daysLeft < 0 ? 0 : daysLeft;
			// Without longFormat, 14 to 30 days become whole weeks; for example, 21 gives 3. From
			// 31 days on, the count becomes 30-day months; for example, 46 gives 1.
			if (!longFormat && daysLeft >= 14) {
				if (daysLeft < 31) {
					daysLeft = daysLeft / 7;
					if(shortFormat) {
						text = res.getString(R.string.weekleft_short, daysLeft);
					} else {
						text = res.getQuantityString(R.plurals.weeksleft_full, daysLeft, daysLeft);
					}
				} else {
					daysLeft = daysLeft / 30;
					if(shortFormat) {
						text = res.getString(R.string.monthleft_short, daysLeft);
					} else {
						text = res.getQuantityString(R.plurals.monthleft_full, daysLeft, daysLeft);
					}
				}
			} else {
				if(shortFormat) {
					text = res.getString(R.string.daysleft_short, daysLeft);
				} else {
					text = res.getQuantityString(R.plurals.daysleft_full, daysLeft, daysLeft); 
				}
			}
		} else {
			// In any non-short format where isSameYearNotBefore holds for start against now, the
			// label is the today word instead of a count.
			text = getTodayText();
		}

		return text;
	}	
	private String getTodayText() {
		if (todayText == null) {
			todayText =  context.getResources().getString(R.string.today);
		}
		return todayText;
	}

	private String getTomorrowText() {
		if (tomorrowText == null) {
			tomorrowText =  context.getResources().getString(R.string.tomorrow);
		}
		return tomorrowText;
	}
	
	public boolean isToday(AgendaEvent event) {
		return TimeUtils.isSameYearNotBefore(event.beginLocal, nowTime);	
	}
	
	protected boolean isTomorrow(AgendaEvent event) {
		// Tomorrow is built once per instance. normalize rolls the day over into the next month or
		// year, so January 31 plus one becomes February 1.
		if (tomorrowTime == null) {
			tomorrowTime = new Time(timeZone.getID());
			tomorrowTime.allDay = false;
			tomorrowTime.setToNow();
			tomorrowTime.set(tomorrowTime.monthDay + 1, tomorrowTime.month, tomorrowTime.year);
			tomorrowTime.normalize(false);
		}
		return TimeUtils.isSameYearNotBefore(event.beginLocal, tomorrowTime);
	}
	
	/**
	 * Clear last text
	 */
	public void clearLast() {
		lastText = null;
	}
}
