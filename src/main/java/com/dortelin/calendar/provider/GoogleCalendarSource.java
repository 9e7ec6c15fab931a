package com.dortelin.calendar.provider;

import android.net.Uri;

import com.dortelin.calendar.widget2.LaunchIntentBuilder;

public class GoogleCalendarSource extends BaseCalendarSource {
	protected static final Uri calendarsUri = Uri.parse("content://calendar/calendars");
	protected static final Uri instancesUri = Uri.parse("content://calendar/instances/when");
	
	/**
	 * Index 5, "url", becomes CalendarInfo.syncData in CalendarCursor.
	 */
	private static final String[] calendarColumns = new String[] {
		"_id",
		"displayName",
		"_sync_account",
		"selected",
		"name",
		"url",
		"_sync_account_type"
	};
	private static final String[] eventColumns = new String[] {
		"allDay",
		"begin",
		"end",
		"color",
		"title",
		"rrule",
		"hasAlarm",
		"eventLocation",
		"calendar_id",
		"_id"
	};
	
	public Uri getCalendarsUri() {
		return calendarsUri;
	}
	
	public Uri getInstancesUri() {
		return instancesUri;
	}
	
	public String[] getCalendarColumns() {
		return calendarColumns;
	}
	
	public Uri getPropertiesUri() {
		return null;
	}
	
	public String[] getPropertyColumns() {
		return null;
	}
	
	public String[] getEventColumns() {
		return eventColumns;
	}
	
	public String getSelection() {
		return "selfAttendeeStatus!=2 ";
	}
	
	public String getSortOrder() {
		return "startDay ASC, allDay DESC, begin ASC";
	}

	@Override
	public Uri getContentUri() {
		return instancesUri;
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return new AgendaLaunchStrategy();
	}
}
