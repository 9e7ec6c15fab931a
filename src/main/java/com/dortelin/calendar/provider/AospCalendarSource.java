/*
 * Points the Google source's queries at the com.android.calendar authority and adds deleted=0 to
 * the event filter, inheriting columns and sort order from GoogleCalendarSource.
 */
package com.dortelin.calendar.provider;

import android.net.Uri;

public class AospCalendarSource extends GoogleCalendarSource {
	protected static final Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");
	protected static final Uri instancesUri = Uri.parse("content://com.android.calendar/instances/when");	
	
	public String getSelection() {
		return "selfAttendeeStatus!=2 AND deleted=0 ";
	}
	public Uri getCalendarsUri() {
		return calendarsUri;
	}
	
	public Uri getInstancesUri() {
		return instancesUri;
	}
	public Uri getContentUri() {
		return instancesUri;
	}
}
