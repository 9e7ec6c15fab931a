package com.dortelin.calendar.tasks;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper that reads rows of a task provider into tasks.
 */
public abstract class TaskCursor extends CursorWrapper {

	public TaskCursor(Cursor c) {
		super(c);
	}

	/**
	 * Returns a new task filled from the current row, so the cursor must be positioned first.
	 */
	public ListedTask readTask() {
		ListedTask entry = new ListedTask();
		fillTask(entry);
		return entry;
	}

	@Override
	protected void finalize() {
	}

	protected abstract void fillTask(ListedTask entry);
}
