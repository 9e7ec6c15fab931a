package com.dortelin.calendar.tasks.astrid;

import android.database.Cursor;

import com.dortelin.calendar.tasks.ListedTask;
import com.dortelin.calendar.tasks.TaskCursor;

public class AstridTaskCursor  extends TaskCursor {

	public AstridTaskCursor(
			Cursor c) {
		super(c);
	}
	
	@Override
	protected void fillTask(ListedTask entry) {
		// All four times take dueDate, giving a zero-length all-day entry; type is passed to
		// ProviderRegistry.createSource on tap.
		entry.type = 2;
		entry.eventId = getInt(0);
		entry.allDay = true;
		entry.title = getString(1);
		entry.begin = getLong(2);
		entry.end = entry.begin;
		entry.beginLocal = entry.begin;
		entry.endLocal = entry.begin;
	}

}
