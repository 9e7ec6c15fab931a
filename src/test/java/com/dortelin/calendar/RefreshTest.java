/*
 * Checks how placed widgets stay current: which content URIs hold observers after placing widgets,
 * after restarting services and after removing a widget, and that a new calendar event or a fired
 * end alarm redraws the widget. It also checks that the scrollable-list mode sends its start and
 * close broadcasts and serves each widget's rows through the app's events provider. Every test
 * gets its Host from WidgetJobsTest.host and places widgets with settings lines. Work that
 * services queue is run with runServices or idle before views or providers are read.
 */
package com.dortelin.calendar;

import static com.dortelin.calendar.WidgetJobsTest.CALENDARS;
import static com.dortelin.calendar.WidgetJobsTest.host;
import static com.dortelin.calendar.WidgetJobsTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	/**
	 * GTASKS and ASTRID are the same task URIs that Host.loadData inserts into, so observers are
	 * checked on the URIs that data changes arrive on.
	 */
	static final Uri INSTANCES = Uri.parse("content://com.android.calendar/instances/when");
	static final Uri GTASKS = Uri.parse("content://org.dayup.gtask.data/tasks");
	static final Uri ASTRID = Uri.parse("content://com.todoroo.astrid/tasks");

	/**
	 * True as soon as the shadow resolver holds at least one observer registered for exactly this
	 * URI; an empty observer list gives false.
	 */
	static boolean observed(Host host, Uri uri) {
		ShadowContentResolver resolver = shadowOf(host.context.getContentResolver());
		return !resolver.getContentObservers(uri).isEmpty();
	}

	@Test
	public void observersFollowThePlacedWidgetsAndARestart() throws Exception {
		Host host = host();
		place(host, "5x1", "tasksProvider=gtasks");
		assertTrue(observed(host, INSTANCES));
		assertTrue(observed(host, GTASKS));
		// Only the gtasks provider was chosen, so nothing may observe the astrid task URI.
		assertFalse(observed(host, ASTRID));

		// restartServices destroys each service and builds it again with create only, no start
		// command, so these observers must come back from creation alone.
		host.restartServices();
		assertTrue(observed(host, INSTANCES));
		assertTrue(observed(host, GTASKS));
	}

	@Test
	public void aCalendarChangeUpdatesTheWidget() throws Exception {
		Host host = host();
		host.loadData(CALENDARS);
		int id = place(host, "5x1", "");
		host.loadData("event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n");
		// runServices starts any service that the change notification asked for and joins its
		// worker, so the new title is drawn before the view is read.
		host.runServices();
		assertTrue(Host.texts(host.widgetView(id)).contains("Meeting"));
	}

	@Test
	public void theAlarmAtTheNextEventsEndUpdatesTheWidget() throws Exception {
		Host host = host();
		host.loadData(CALENDARS + "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n");
		// With dismissOnEnd the next alarm sits at the event's end: for the 10:00 to 11:00
		// meeting, the trigger equals parseTime("today 11:00").
		int id = place(host, "5x1", "dismissOnEnd=true");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(Host.parseTime("today 11:00"), alarm.getTriggerAtMs());

		// The clock moves one minute past the end before the pending intent is sent, so the
		// meeting counts as over when the update runs.
		SystemClock.setCurrentTimeMillis(Host.parseTime("today 11:01"));
		alarm.operation.send();
		// idle lets the sent intent be handled on the main looper, then runServices runs whatever
		// service that handling started.
		host.idle();
		host.runServices();
		// With the only event over, the third visible text is the empty-list message.
		assertEquals("No upcoming events", Host.texts(host.widgetView(id)).get(2));
	}

	@Test
	public void removingAWidgetDropsItsSettingsAndObservers() throws Exception {
		Host host = host();
		int gtasks = place(host, "5x1", "tasksProvider=gtasks");
		// A second widget keeps the calendar instances observed after the first is deleted; only
		// the gtasks observer belonged to the deleted widget alone.
		place(host, "4x2", "");
		host.delete(gtasks);
		// The widget's "tasks-provider-<id>" key must be gone from the default shared preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.context).contains("tasks-provider-" + gtasks));
		assertFalse(observed(host, GTASKS));
		assertTrue(observed(host, INSTANCES));
	}

	@Test
	public void scrollableListsAreServedToTheLauncher() throws Exception {
		Host host = host();
		int empty = place(host, "4x2", "useScrollableHack=true");
		List<String> actions = new ArrayList<>();
		// Each broadcast sent so far is collected by its action, and both the close and start
		// actions of the scroll protocol must be among them.
		for (Intent broadcast : shadowOf(host.context).getBroadcastIntents()) {
			actions.add(broadcast.getAction());
		}
		assertTrue(actions.contains("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE"));
		assertTrue(actions.contains("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START"));
		// Column 1 of the empty widget's rows holds only the no-events message.
		assertEquals(Arrays.asList("No upcoming events"), column(host, empty, 1));

		host.loadData(CALENDARS + "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n");
		int id = place(host, "4x2", "useScrollableHack=true");
		assertEquals(Arrays.asList("Meeting"), column(host, id, 2));

		// each row opens its own item: an event after a task row keeps nothing of the earlier rows
		host.loadData("astrid; title=Call mom; dueDate=today 09:00\n"
				+ "event; calendar_id=1; title=Dinner; dtstart=today 19:00; dtend=today 21:00\n");
		// The Meeting loaded earlier stays in the same host, so the rows are the 09:00 task, then
		// Meeting, then Dinner.
		int mixed = place(host, "4x3", "useScrollableHack=true\ntasksProvider=astrid");
		assertEquals(Arrays.asList("Call mom", "Meeting", "Dinner"), column(host, mixed, 2));
		// Column 0 holds each row's intent in URI form. The Dinner row parses with no component
		// and carries its own 19:00 beginTime.
		Intent dinner = Intent.parseUri(column(host, mixed, 0).get(2), 0);
		assertNull(dinner.getComponent());
		assertEquals(Host.parseTime("today 19:00"), dinner.getLongExtra("beginTime", 0));
	}

	/**
	 * Queries the events provider at data/<widget id> and gathers one column's string from each
	 * row, in cursor order. The cursor is closed even if reading throws.
	 */
	static List<String> column(Host host, int id, int column) {
		Uri uri = Uri.parse("content://com.dortelin.calendar.events.provider/data/" + id);
		List<String> values = new ArrayList<>();
		try (Cursor cursor = host.context.getContentResolver().query(uri, null, null, null, null)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(column));
			}
		}
		return values;
	}
}
