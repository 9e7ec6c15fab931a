package com.android.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.SqlStandInProvider;

/**
 * Stand-in for the phone's calendar provider (authority com.android.calendar): calendars, events,
 * the properties (CalendarCache) rows, and instances/when/FROM/TO, the events that overlap that
 * range with their calendar's columns. Events don't repeat here: each is one instance.
 */
public class CalendarStandInProvider extends SqlStandInProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final Uri INSTANCES_URI = Uri.parse("content://com.android.calendar/instances/when");

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, account_name TEXT,"
					+ " account_type TEXT, name TEXT, cal_sync1 TEXT, visible INTEGER DEFAULT 1,"
					+ " calendar_color INTEGER)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
					+ " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, startDay INTEGER, rrule TEXT,"
					+ " hasAlarm INTEGER DEFAULT 0, selfAttendeeStatus INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
			"CREATE TABLE properties (key TEXT PRIMARY KEY, value TEXT)",
			"CREATE VIEW instances AS SELECT events._id AS _id, events._id AS event_id, begin, end, calendar_id,"
					+ " title, eventLocation, allDay, startDay, rrule, hasAlarm, selfAttendeeStatus, deleted,"
					+ " calendar_color FROM (SELECT *, dtstart AS begin, dtend AS end FROM events) AS events"
					+ " JOIN calendars ON calendars._id = calendar_id"
		};
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"instances".equals(table(uri))) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// instances/when/FROM/TO: every instance that ends after FROM and begins before TO
		String range = "end > CAST(? AS INTEGER) AND begin < CAST(? AS INTEGER)";
		String where = (selection == null) ? range : range + " AND (" + selection + ")";
		List<String> args = new ArrayList<String>(uri.getPathSegments().subList(2, 4));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return db.query("instances", projection, where, args.toArray(new String[args.size()]), null, null,
				sortOrder);
	}

	/**
	 * Fills in an event's start day, the Julian day it begins on (all-day events in UTC).
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if ("events".equals(table(uri)) && !values.containsKey("startDay")) {
			long start = values.getAsLong("dtstart");
			boolean allDay = values.containsKey("allDay") && values.getAsInteger("allDay") != 0;
			long offset = allDay ? 0 : TimeZone.getDefault().getOffset(start) / 1000;
			values.put("startDay", Time.getJulianDay(start, offset));
		}
		return super.insert(uri, values);
	}

	/**
	 * A change of calendars or events changes the instances too.
	 */
	@Override
	protected void notifyChange(Uri uri) {
		super.notifyChange(uri);
		super.notifyChange(INSTANCES_URI);
	}
}
