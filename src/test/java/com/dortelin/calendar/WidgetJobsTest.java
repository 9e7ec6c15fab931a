/*
 * Robolectric tests of what placed widgets show and where their taps lead, run against data rows
 * loaded into a Host with a fixed clock. host() pins the time so that relative rows such as today
 * 10:00 resolve to known days. place binds a widget, applies settings text, updates it and returns
 * its id. rowTexts joins each list row's texts with bars. Each test loads rows, places widgets of
 * several sizes and skins on one host, then compares texts, layout boxes or the intents that
 * clicks started.
 */
package com.dortelin.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
	/**
	 * Two calendar rows in the host's data format, also used by SettingsTest; event rows refer to
	 * them through calendar_id 1 and 2.
	 */
	static final String CALENDARS = "calendar; _id=1; calendar_displayName=Work; calendar_color=#3366CC\n"
			+ "calendar; _id=2; calendar_displayName=Home; calendar_color=#E91E63\n";

	/**
	 * 2026-03-10, a Tuesday, at 08:00 local time.
	 */
	static Host host() throws Exception {
		// clear zeroes every field, including seconds and milliseconds that set() does not touch,
		// so the time is exact.
		Calendar now = Calendar.getInstance();
		now.clear();
		now.set(2026, Calendar.MARCH, 10, 8, 0);
		return new Host(now.getTimeInMillis());
	}

	/**
	 * Settings are applied before update, so the first draw already uses them.
	 */
	static int place(Host host, String size, String settings) throws Exception {
		int id = host.bindWidget(size);
		host.applySettings(id, settings);
		host.update(id);
		return id;
	}

	static List<String> rowTexts(Host host, int id) {
		List<String> texts = new ArrayList<>();
		for (View row : host.listRows(id)) {
			// A row whose texts are A, B and C becomes A|B|C.
			texts.add(String.join("|", Host.texts(row)));
		}
		return texts;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void singleEventSkinsShowTheNextEventAndTheOthersOfItsStart() throws Exception {
		Host host = host();
		host.loadData(CALENDARS
				+ "event; calendar_id=1; title=Meeting; eventLocation=Room 4; dtstart=today 10:00; dtend=today 11:00\n"
				+ "event; calendar_id=2; title=Dentist; dtstart=today 10:00; dtend=today 10:30\n"
				+ "event; calendar_id=2; title=Dinner; dtstart=today 19:00; dtend=today 21:00\n");
		// Both single-event skins must show the same texts, and sorting makes the check
		// independent of order. Meeting and Dentist share the 10:00 start, so Meeting is shown and
		// Dentist is the +1 more, while Dinner is not counted.
		for (String skin : new String[] { "simi", "sensitive" }) {
			int id = place(host, "5x1", "skinName=" + skin);
			List<String> texts = Host.texts(host.widgetView(id));
			Collections.sort(texts);
			assertEquals(skin, Arrays.asList("+1 more", "10", "10 – 11 AM", "Mar 10", "Meeting", "Room 4", "Tue"), texts);
			// every filled line shows within the one cell's height
			ViewGroup view = (ViewGroup) host.widgetView(id);
			// The widget is laid out five cells wide and one cell high, to match its 5x1 size.
			int cell = (int) host.context.getResources().getDimension(R.dimen.widget_height);
			view.measure(MeasureSpec.makeMeasureSpec(5 * cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
			view.layout(0, 0, 5 * cell, cell);
			for (int lineId : new int[] { R.id.app_where_0, R.id.app_conflicts_0 }) {
				TextView line = view.findViewById(lineId);
				Rect box = new Rect(0, 0, line.getWidth(), line.getHeight());
				// Moves the line's box into the widget's coordinates, so its bottom can be
				// compared with the cell height less the bottom padding.
				view.offsetDescendantRectToMyCoords(line, box);
				// A box at least one line height tall means the text is not squeezed away.
				assertTrue(skin, box.height() >= line.getLineHeight() && box.bottom <= cell - view.getPaddingBottom());
			}
		}
	}

	@Test
	public void listSizesShowARowPerEventOrTheNoEventsRow() throws Exception {
		Host host = host();
		// With no rows loaded, the list shows a single row with the empty text.
		int empty = place(host, "4x3", "");
		assertEquals(Arrays.asList("No upcoming events"), rowTexts(host, empty));

		host.loadData(CALENDARS
				+ "event; calendar_id=1; title=Meeting; eventLocation=Room 4; dtstart=today 10:00; dtend=today 11:00\n"
				+ "event; calendar_id=2; title=Dinner; dtstart=today+1 19:00; dtend=today+1 21:00\n");
		int id = place(host, "4x2", "");
		// The header of a list size shows only the day number and the weekday, and the events
		// appear as rows.
		assertEquals(Arrays.asList("10", "Tue"), Host.texts(host.widgetView(id)));
		assertEquals(Arrays.asList("Mar 10|10 – 11 AM|Meeting|Room 4", "Mar 11|7 – 9 PM|Dinner"),
				rowTexts(host, id));
		// The multiple-row skin puts the date after the time, title and place.
		int sense = place(host, "5x4", "skinName=sensitive_multiple");
		assertEquals(Arrays.asList("10 – 11 AM|Meeting|Room 4|Mar 10", "7 – 9 PM|Dinner|Mar 11"), rowTexts(host, sense));
	}

	@Test
	public void tasksComeFromTheSelectedListsAndAreSortedByDayWhenDueAllDay() throws Exception {
		Host host = host();
		host.loadData(CALENDARS
				+ "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n"
				+ "event; calendar_id=2; title=Dinner; dtstart=today+1 19:00; dtend=today+1 21:00\n"
				+ "tasklist; ID=1; NAME=Shopping\n"
				+ "tasklist; ID=2; NAME=Office\n"
				+ "gtask; TITLE=Milk; DUEDATE=today+1 09:00; LIST_ID=1\n"
				+ "gtask; TITLE=Bread; DUEDATE=today 07:00; LIST_ID=1\n"
				+ "gtask; TITLE=Report; DUEDATE=today 09:00; LIST_ID=2\n"
				+ "astrid; title=Pay bills; dueDate=today 09:00; importance=3\n"
				+ "astrid; title=Call mom; dueDate=today+1 12:00; importance=1\n");
		// Settings are key=value lines. taskLists=1 keeps list 1 only, so Report is left out, and
		// these tasks show as rows before the events.
		int gtasks = place(host, "4x2", "tasksProvider=gtasks\ntaskLists=1");
		assertEquals(Arrays.asList("Bread", "Milk", "Mar 10|10 – 11 AM|Meeting", "Mar 11|7 – 9 PM|Dinner"),
				rowTexts(host, gtasks));

		// With limits of one each, Meeting and the single task Call mom remain; due all day, the
		// task sorts by its day after today's event and shows no time.
		int astrid = place(host, "4x2", "tasksProvider=astrid\ntasksDueAllDay=true\nmaxTasksNumber=1\nmaxEventsNumber=1");
		assertEquals(Arrays.asList("Mar 10|10 – 11 AM|Meeting", "Mar 11|Call mom"), rowTexts(host, astrid));
	}

	/**
	 * Clicks a view of the widget, runs posted work and returns the next started activity, or null
	 * when none was started.
	 */
	static Intent tap(Host host, View widget, int viewId) {
		widget.findViewById(viewId).performClick();
		host.idle();
		return shadowOf(host.context).getNextStartedActivity();
	}

	@Test
	public void tapsOpenTheEventsAppOrTheChosenComponent() throws Exception {
		Host host = host();
		host.loadData(CALENDARS + "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n");
		// parseTime takes the same relative form as the data rows, so begin equals the event's
		// start.
		long begin = Host.parseTime("today 10:00");

		Intent view = tap(host, host.widgetView(place(host, "5x1", "")), R.id.app_text_0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.calendar/time/" + begin, view.getDataString());
		assertEquals(begin, view.getLongExtra("beginTime", 0));

		Intent htc = tap(host, host.widgetView(place(host, "5x1", "calApp=htc")), R.id.app_text_0);
		assertEquals("com.htc.calendar/.DayEventListActivity", htc.getComponent().flattenToShortString());

		// With calApp none, a tap still starts an activity, DummyIntent.
		Intent none = tap(host, host.widgetView(place(host, "5x1", "calApp=none")), R.id.app_when_0);
		assertEquals(DummyIntent.class.getName(), none.getComponent().getClassName());

		// A custom component is also what a tap on the day number opens.
		Intent custom = tap(host, host.widgetView(place(host, "5x1", "calApp=custom\nlaunchComponent=org.example/.Agenda")),
				R.id.daynum);
		assertEquals("org.example/.Agenda", custom.getComponent().flattenToShortString());
	}

	@Test
	public void taskTapsOpenTheirTaskOrListAndListRowsGoThroughClickActivity() throws Exception {
		Host host = host();
		host.loadData("tasklist; ID=1; NAME=Shopping\n"
				+ "gtask; ID=7; TITLE=Milk; DUEDATE=today+1 09:00; LIST_ID=1\n"
				+ "astrid; title=Call mom; dueDate=today+1 12:00\n");

		Intent astrid = tap(host, host.widgetView(place(host, "5x1", "tasksProvider=astrid")), R.id.app_text_0);
		assertEquals("com.timsu.astrid/com.todoroo.astrid.activity.TaskListActivity",
				astrid.getComponent().flattenToShortString());

		int id = place(host, "4x2", "tasksProvider=gtasks");
		// A list row does not start its target directly: clickRow gives an intent to
		// ClickActivity, and creating that activity starts the view intent for task 7.
		Intent click = host.clickRow(id, 0, R.id.app_text_0);
		assertEquals(ClickActivity.class.getName(), click.getComponent().getClassName());
		Robolectric.buildActivity(ClickActivity.class, click).create();
		Intent task = shadowOf(host.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, task.getAction());
		assertEquals("content://org.dayup.gtask.data/tasks/7", task.getDataString());
	}
}
