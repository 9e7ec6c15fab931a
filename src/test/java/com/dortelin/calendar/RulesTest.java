/*
 * Checks the rules that choose and label a list widget's rows: past timed events are skipped
 * unless asked for, oneDayOnly cuts to a single day, week numbers cross a year boundary, and
 * all-day events are grouped by their start day. Rows are read with WidgetJobsTest.rowTexts and
 * compared against strings whose parts are joined by "|". One test changes the default time zone,
 * and the @After method puts back the zone captured when the test instance was made.
 */
package com.dortelin.calendar;

import static com.dortelin.calendar.WidgetJobsTest.CALENDARS;
import static com.dortelin.calendar.WidgetJobsTest.host;
import static com.dortelin.calendar.WidgetJobsTest.place;
import static com.dortelin.calendar.WidgetJobsTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * DAY holds an event already past, an all-day event that ended yesterday, two later events
	 * today and one tomorrow in the second calendar. Each "today" is resolved against the host
	 * clock when the data is loaded.
	 */
	static final String DAY = CALENDARS
			+ "event; calendar_id=1; title=Early; dtstart=today 06:00; dtend=today 07:00\n"
			+ "event; calendar_id=2; title=Yesterday; allDay=1; dtstart=today-1; dtend=today\n"
			+ "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n"
			+ "event; calendar_id=1; title=Lunch; dtstart=today 12:00; dtend=today 13:00\n"
			+ "event; calendar_id=2; title=Trip; dtstart=today+1 09:00; dtend=today+1 10:00\n";

	final TimeZone zone = TimeZone.getDefault();

	/**
	 * Runs after every test, so a zone set by one test never leaks into the next one.
	 */
	@After
	public void restoreTheZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void pastEventsAreSkippedUnlessPastTimedEventsAreShown() throws Exception {
		Host host = host();
		host.loadData(DAY);
		// Early is missing by default and Yesterday shows in neither list. A date leads only the
		// first row of its day, for example "12 – 1 PM|Lunch" has none.
		assertEquals(Arrays.asList("Mar 10|10 – 11 AM|Meeting", "12 – 1 PM|Lunch", "Mar 11|9 – 10 AM|Trip"),
				rowTexts(host, place(host, "4x2", "")));
		assertEquals(Arrays.asList("Mar 10|6 – 7 AM|Early", "10 – 11 AM|Meeting", "12 – 1 PM|Lunch",
				"Mar 11|9 – 10 AM|Trip"), rowTexts(host, place(host, "4x2", "showPastTimedEvents=true")));
	}

	@Test
	public void oneDayOnlyCutsAtTheFirstEventsDayAndDatesRepeatWhenAsked() throws Exception {
		Host host = host();
		host.loadData(DAY);
		// oneDayOnly drops tomorrow's Trip, and hideDuplicateDates=false repeats "Mar 10" on the
		// Lunch row.
		assertEquals(Arrays.asList("Mar 10|10 – 11 AM|Meeting", "Mar 10|12 – 1 PM|Lunch"),
				rowTexts(host, place(host, "4x2", "oneDayOnly=true\nhideDuplicateDates=false")));
	}

	@Test
	public void weekNumbersWrapAtTheWeekCountOfTheEventsYear() throws Exception {
		// now in 2027, which has 52 weeks; the event is in 2028, which has 53
		Calendar now = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the clock starts at exactly 08:00 on Dec
		// 30, 2027.
		now.clear();
		now.set(2027, Calendar.DECEMBER, 30, 8, 0);
		Host host = new Host(now.getTimeInMillis());
		host.loadData(CALENDARS + "event; calendar_id=1; title=Meeting; dtstart=2028-01-03 10:00; dtend=2028-01-03 11:00\n");
		// The event's year differs from the clock's, so the date label carries ", 2028", and the
		// bracketed week number must read 53 rather than wrap.
		assertEquals(Arrays.asList("Jan 3, 2028 (53)|10 – 11 AM|Meeting"),
				rowTexts(host, place(host, "4x2", "showWeekNums=true\nweekNumberShift=52")));
	}

	@Test
	public void allDayEventsOfOneDayCountAsOthersOfItsStart() throws Exception {
		// New York is behind UTC, so the UTC midnight that stores an all-day start falls on the
		// previous local evening. Both events must still group on their start day.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		Host host = host();
		host.loadData(CALENDARS + "event; calendar_id=1; title=Holiday; allDay=1; dtstart=today+1; dtend=today+2\n"
				+ "event; calendar_id=2; title=Birthday; allDay=1; dtstart=today+1; dtend=today+2\n");
		// The one-row 5x1 widget shows one event and folds the other event of that day into "+1
		// more".
		assertTrue(Host.texts(host.widgetView(place(host, "5x1", ""))).contains("+1 more"));
	}
}
