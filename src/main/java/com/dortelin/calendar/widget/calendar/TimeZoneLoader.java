/*
 * Loads one widget's calendar events: it reads the calendar list, asks per-widget storage which
 * calendar ids to use, queries events in a time window, then filters and normalizes the rows. A
 * static TimeZone cache shared by all instances and guarded by lock supplies the zone for all-day
 * normalization and one-day limits; collectEvents reads it without the lock, so getTimeZone or
 * updateTimeZone must have run first. Each instance also records the adjusted end of the first
 * still-running kept event as its next update time.
 */
package com.dortelin.calendar.widget.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.provider.CalendarCursor;
import com.dortelin.calendar.provider.EventCursor;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.util.TimeUtils;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.AgendaSource;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimeZoneLoader implements AgendaSource {

	/**
	 * Empty array used only as a monitor for the static zone cache.
	 */
	private static final Object[] lock = new Object[0];
	private static TimeZone currentTimeZone;
	private final CalendarQuery provider;
	private final Context context;
	private final int widgetId;
	/**
	 * -1 means no update time has been found yet; once set it is never replaced for this instance.
	 */
	private long nextUpdateTime = -1L;

	public TimeZoneLoader(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
		provider = new CalendarQuery();

	}

	public static TimeZone getTimeZone(ContentResolver contentResolver) {
		synchronized(lock) {
			// The cache is rebuilt when empty or when the device zone id no longer matches the
			// cached id.
			if (currentTimeZone == null || !currentTimeZone.getID().equals(Time.getCurrentTimezone())) {
				updateTimeZone(contentResolver);
			}
			return currentTimeZone;
		}
	}
	
	/**
	 * The provider zone is queried outside the lock and only logged. The cached zone is rebuilt
	 * from the device's current zone when it differs from the cached id.
	 */
	public static void updateTimeZone(ContentResolver contentResolver) {
		String timeZoneId = new CalendarQuery().queryTimeZone(contentResolver);
		
		AppUtils.logDebug("set Time Zone: " + timeZoneId);
		
		if (timeZoneId == null) {
			timeZoneId = Time.getCurrentTimezone();
		}
		synchronized(lock) {
			if (currentTimeZone == null || !TextUtils.equals(Time.getCurrentTimezone(), currentTimeZone.getID())) {
				currentTimeZone = TimeZone.getTimeZone(Time.getCurrentTimezone());
			}
			AppUtils.logDebug("setTimeZone tz: " + timeZoneId + " current: " + Time.getCurrentTimezone() + " getID: " + currentTimeZone.getID());
		}
	}
	
	public ArrayList loadEvents(Preferences prefs) {
		ContentResolver contentResolver = context.getContentResolver();
		CalendarCursor cursor = provider.queryCalendars(contentResolver);

		// The calendar cursor, which may be null if the query failed, is used by the storage to
		// resolve the chosen ids and is closed right after.
		int[] calendarIds = new PreferencesStorage(context, widgetId).loadCalendarIds(cursor);
		if (cursor != null) {
			cursor.close();
		}

		ArrayList events = loadEventsFromCalendars(contentResolver, calendarIds, prefs);
		AppUtils.logDebug("Events found: " + events.size());
		return events;
	}

	private ArrayList<AgendaEvent> loadEventsFromCalendars(ContentResolver contentResolver, 
			int[] calendarIds, Preferences prefs) {
		long currentTime = System.currentTimeMillis();
		
		long queryStart = currentTime;
		// With the day start in use, the window runs from TimeUtils.truncateToDay(now) for
		// searchDuration, so earlier events from that day can be returned.
		if (shouldUseDayStart(prefs)) {
			queryStart = TimeUtils.truncateToDay(currentTime);
		}
		
		EventCursor eventsCursor = provider.queryEvents(contentResolver, calendarIds, prefs.searchDuration, queryStart, prefs.timedOnlyEvents);
    	ArrayList<AgendaEvent> result = null;
		// A null or empty event cursor gives an empty list, never null.
		if (eventsCursor != null && eventsCursor.moveToFirst()) {
			result = collectEvents(eventsCursor, currentTime, prefs);
		} else {
			AppUtils.logInfo("No Calendars");
			result = new ArrayList<AgendaEvent>();
		}
		if (eventsCursor != null) {
			eventsCursor.close();
		}
		return result;
	}

	protected boolean shouldUseDayStart(Preferences prefs) {
		// Only the combination timedOnlyEvents true, showPastTimedEvents false and hideTodayAllDay
		// true returns false, starting the query at the current time.
		return  !prefs.timedOnlyEvents 
				|| prefs.showPastTimedEvents
				|| !prefs.hideTodayAllDay;
	}

	private boolean shouldSkip(long endAdjusted, boolean allDay, long now, Preferences prefs) {
		// All-day events whose adjusted end is before now are always dropped; past timed events
		// are kept only when showPastTimedEvents is set.
		return (allDay || !prefs.showPastTimedEvents) && endAdjusted < now;
	}
	
	private ArrayList collectEvents(EventCursor eventsCursor, long now, Preferences prefs) {
		
		Time time = new Time();
		eventsCursor.moveToPosition(-1);
		ArrayList<AgendaEvent> result = new ArrayList<AgendaEvent>();
		AgendaEvent prevEvent = null;
		long firstDayMillis = prefs.oneDayOnly ? TimeUtils.getMidnightMillis(currentTimeZone.getID()) : -1L;
		long lastDayMillis = -1;
		
		int cnt = 0;
		while (eventsCursor.moveToNext()) {
			int index = eventsCursor.getPosition();
			EventInfo item = eventsCursor.readEvent();
			long start = item.begin;
			long end = item.end;
			boolean allDay = item.allDay;

			AppUtils.logDebug("Event row : " + index
				+ " start: " + start 
				+ " end: " + end
				+ " allDay: " +allDay);
			
			// All-day times are shifted into the cached zone before being stored as beginLocal and
			// endLocal; timed events keep their raw values.
			if (allDay) {
				start = TimeUtils.normalizeToZone(time, start, currentTimeZone.getID());
				end = TimeUtils.normalizeToZone(time, end, currentTimeZone.getID());
			}
			
			item.beginLocal = start;
			item.endLocal = end;
			
			long endAdjusted = TimeUtils.adjustEndTime(start, end, allDay, prefs.hideTodayAllDay, prefs.dismissOnEnd);
			AppUtils.logDebug("Calculated flip time "+TimeUtils.formatTimeDiff(endAdjusted, now));
			if (shouldSkip(endAdjusted, allDay, now, prefs)) {
				AppUtils.logDebug( "... Skiping this event ...");
				continue;
			}
			if (prefs.oneDayOnly) {
				// The first kept event fixes the cutoff from its own start, raised to no earlier
				// than firstDayMillis; any later event starting at or after the cutoff is skipped.
				if (lastDayMillis == -1L) {
					lastDayMillis = TimeUtils.getMidnightMillisInZone(start, currentTimeZone.getID()); 
					if (lastDayMillis < firstDayMillis) {
						lastDayMillis = firstDayMillis;
					}
				} else if (start >= lastDayMillis) {
					continue;
				}
			}

			if (nextUpdateTime == -1L && endAdjusted > now) {
				nextUpdateTime = endAdjusted;
			}

			// prevEvent stays on the first kept event, so each later event with the same local
			// start adds to that first event's primaryCount; three kept events starting at 9:00
			// give it 3.
			if (prevEvent == null) {
				prevEvent = item;
			} else if (prevEvent.beginLocal == start) {
				prevEvent.primaryCount++;
			}

			result.add(item);

			cnt++;
			// The limit check is an exact match, so a maxEventsNumber of zero or below never stops
			// the loop.
			if (cnt == prefs.maxEventsNumber)
				break;
		}

		AppUtils.logDebug("Calculated update time " + TimeUtils.formatTimeDiff(nextUpdateTime, now));
		return result;
	}
	
	public long getNextUpdateTime() {
		return nextUpdateTime;
	}

	@Override
	public Uri getContentUri() {
		return provider.getContentUri();
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return provider.getIntentBuilder();
	}

}
