/*
 * Cursor wrapper that turns the row the cursor is on into a TaskListRecord. Subclasses map their
 * provider's columns in fillRecord, and readRecord does not move the cursor.
 */
package com.dortelin.calendar.tasks;

import android.database.Cursor;
import android.database.CursorWrapper;

public abstract class TaskListCursor  extends CursorWrapper {

	public TaskListCursor(Cursor c) {
		super(c);
	}
	
	public TaskListRecord readRecord() {
		TaskListRecord entry = new TaskListRecord();
		fillRecord(entry);
		return entry;
	}

	@Override
	protected void finalize() {
	}
	
	protected abstract void fillRecord(TaskListRecord entry);
}
