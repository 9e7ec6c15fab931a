/*
 * Wraps a calendar-list cursor and turns its current row into a CalendarInfo by reading fixed
 * column positions.
 */
package com.dortelin.calendar.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.dortelin.calendar.widget.calendar.CalendarInfo;

public class CalendarCursor extends CursorWrapper {

	public CalendarCursor(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Reads the row the cursor points at, so the caller must move it first; index 3 is VISIBLE or
	 * selected and index 5 a url or sync column, depending on the source.
	 */
	public CalendarInfo readCalendar() {
		CalendarInfo calendar = new CalendarInfo();
		calendar.calendarId = getInt(0);
		calendar.displayName = getString(1);
		calendar.accountName = getString(2);
		calendar.accessLevel = getInt(3);
		calendar.name = getString(4);
		calendar.syncData = getString(5);
		calendar.accountType = getString(6);
		return calendar;
	}
	
	@Override
	protected void finalize() {
	}
}
