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
		// ProviderRegistry.getProvider on tap.
		entry.type = 2;
		entry.id = getInt(0);
		entry.allDay = true;
		entry.title = getString(1);
		entry.begin = getLong(2);
		entry.end = entry.begin;
		entry.startMillis = entry.begin;
		entry.endMillis = entry.begin;
	}

}
