/*
 * Maps a Gtask row from the full-column query to an all-day, zero-length task entry. Type 1 routes
 * taps to the Gtask launcher, and column 5 supplies the list id that TaskLoader filters on.
 */
package com.dortelin.calendar.tasks.gtask;

import android.database.Cursor;

import com.dortelin.calendar.tasks.ListedTask;
import com.dortelin.calendar.tasks.TaskCursor;

public class GtaskTaskCursor extends TaskCursor {

	public GtaskTaskCursor(Cursor c) {
		super(c);
	}

	@Override
	protected void fillTask(ListedTask entry) {
		entry.type = 1;
		entry.eventId = getInt(0);
		entry.title = getString(1);
		long t = getLong(3);
		entry.allDay = true;
		entry.listId = getInt(5);
		// Only values above 1000 are shifted by 1000 ms. For example, 5000 becomes 6000. A due
		// date of 0 stays 0, so TaskLoader's due-date-only filter still sees it as missing.
		if (t > 1000) {
			t += 1000;
		}
		entry.begin = t;
		entry.end = entry.begin;
		entry.beginLocal = entry.begin;
		entry.endLocal = entry.begin;
	}

}
