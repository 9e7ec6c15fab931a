/*
 * Queries calendars, events and the provider's time zone property through one platform-specific
 * backend. Calendar rows come back wrapped in a CalendarCursor that the caller must close, and
 * toSparseArray turns them into CalendarInfo objects keyed by id. Event queries pass an absolute
 * time window to the backend, while the content URI and launch intent builder satisfy
 * AgendaSource.
 */
package com.dortelin.calendar.widget.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dortelin.calendar.provider.AgendaLaunchStrategy;
import com.dortelin.calendar.provider.AospCalendarSource;
import com.dortelin.calendar.provider.BaseCalendarSource;
import com.dortelin.calendar.provider.CalendarCursor;
import com.dortelin.calendar.provider.CalendarContractSource;
import com.dortelin.calendar.provider.CalendarPropertiesSource;
import com.dortelin.calendar.provider.EventCursor;
import com.dortelin.calendar.provider.GoogleCalendarSource;
import com.dortelin.calendar.provider.SyncCalendarSource;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.widget2.AgendaSource;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;

public class CalendarQuery implements AgendaSource {

	private final BaseCalendarSource provider;

	public CalendarQuery() {
		// The backend is resolved once here, so every query on this instance uses the same URIs
		// and column sets.
		provider = createProvider();
	}

	/**
	 * Picks the calendar backend by platform through the AppUtils flags, in this order. The first
	 * match wins, so reordering changes which source is used.
	 */
	public static BaseCalendarSource createProvider() {
		if (AppUtils.isPreFroyo) {
			return new GoogleCalendarSource();
		}
		if (AppUtils.isFroyo) {
			return new AospCalendarSource();
		}
		if (AppUtils.isPreHoneycomb) {
			return new CalendarPropertiesSource();
		}
		if (AppUtils.isPreIcs) {
			return new SyncCalendarSource();
		}
		return new CalendarContractSource();
	}

	public CalendarCursor queryCalendars(ContentResolver contentResolver) {
		Cursor cursor = null;
		Uri uri = provider.getCalendarsUri();
		String[] fields = provider.getCalendarColumns();

		// An IllegalArgumentException is logged and turned into a null result, as is a null
		// cursor, so callers must handle null.
		try {
			cursor = contentResolver.query(uri, fields, null, null, null);
		} catch (IllegalArgumentException e) {
			AppUtils.logInfo("Failed to get provider at ["
					+ uri.toString() + "]");
			return null;
		}

		if (cursor == null)
			return null;

		return provider.wrapCalendarCursor(cursor);
	}

	public SparseArray toSparseArray(CalendarCursor cursor) {
		// Returns null, not an empty array, for a null or empty cursor.
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}

		SparseArray calendars = new SparseArray<CalendarInfo>(cursor.getCount());

		// moveToFirst above left the cursor on row 0; rewinding to -1 lets the moveToNext loop
		// read that first row too. A row with a repeated calendarId overwrites the earlier entry.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			CalendarInfo calendar = cursor.readCalendar();
			calendars.put(calendar.calendarId, calendar);
		}
		return calendars;
	}

	public EventCursor queryEvents(ContentResolver contentResolver, int[] calendarIds, long durationMillis,
			long currentTime, boolean timedEvents) {
		// The window is [currentTime, currentTime + durationMillis]; for example a start of 1000
		// and a duration of 500 query up to 1500.
		return provider.queryEvents(contentResolver, calendarIds, currentTime,
				currentTime + durationMillis, timedEvents);
	}
	
	public String queryTimeZone(ContentResolver contentResolver) {
		String timeZone = null;
		Cursor propsCursor = queryTimeZoneCursor(contentResolver);
		if (propsCursor != null) {
			try {
				int keyIdx = propsCursor.getColumnIndexOrThrow("key");
				int valueIdx = propsCursor.getColumnIndexOrThrow("value");

				// Every row is scanned, so if several rows carry the timezoneType key the last one
				// wins, and no match leaves null. An exception while reading is logged and returns
				// whatever was found so far; the cursor is closed either way.
				while (propsCursor.moveToNext()) {
					if (TextUtils.equals(propsCursor.getString(keyIdx), "timezoneType")) {
						timeZone = propsCursor.getString(valueIdx);
					}
				}
			} catch (Exception e) {
				AppUtils.logError(e.getMessage());
			} finally {
				propsCursor.close();
			}
		}
		return timeZone;
	}

	private Cursor queryTimeZoneCursor(ContentResolver contentResolver) {
		Cursor cursor = null;

		Uri uri = provider.getPropertiesUri();
		// A backend with no properties URI yields a null cursor without querying.
		if (uri == null) {
			AppUtils.logDebug("Froyo detected");
		} else {
			String[] columns = provider.getPropertyColumns();

			try {
				cursor = contentResolver.query(uri, columns, null, null, null);
			} catch (IllegalArgumentException e) {
				AppUtils.logError(
						"Failed to get query at [" + uri.toString() + "]");
				cursor = null;
			} catch (SecurityException e) {
				AppUtils.logError(
						"Failed to get query at [" + uri.toString() + "]");
				cursor = null;
			}
		}

		return cursor;
	}

	@Override
	public Uri getContentUri() {
		return provider.getContentUri();
		
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return new AgendaLaunchStrategy();
	}
}
