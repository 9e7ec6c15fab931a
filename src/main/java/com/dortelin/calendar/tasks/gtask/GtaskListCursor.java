/*
 * Maps a Gtask task list row to a record. Column 0 is the id and column 1 the name, which matches
 * the "ID", "NAME" projection used by GtaskProvider.
 */
package com.dortelin.calendar.tasks.gtask;

import android.database.Cursor;

import com.dortelin.calendar.tasks.TaskListCursor;
import com.dortelin.calendar.tasks.TaskListRecord;

public class GtaskListCursor  extends TaskListCursor {

	public GtaskListCursor(Cursor c) {
		super(c);
	}

	@Override
	protected void fillRecord(TaskListRecord entry) {
		entry.id = getInt(0);
		entry.name = getString(1);
	}

}
