/*
 * Wraps an event-instance cursor and converts its current row into an EventInfo, reading columns
 * by position as the sources' event column lists order them.
 */
package com.dortelin.calendar.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;

import com.dortelin.calendar.widget.calendar.EventInfo;

public class EventCursor extends CursorWrapper {

	public EventCursor(Cursor cursor) {
		super(cursor);
	}
	
	public EventInfo readEvent() {
		EventInfo evt = new EventInfo();
		// Always 0; the _id column is not read.
		evt.eventId = 0;
		evt.begin = getLong(1);
		evt.end = getLong(2);		
		evt.allDay = (getInt(0) != 0);
		
		String calColorStr = getString(3);
		if (calColorStr != null && calColorStr.length() > 0) {
			// Integer.valueOf throws NumberFormatException for a non-numeric color string.
			int calColor = Integer.valueOf(calColorStr);
			// colors stored without alpha are made fully opaque
			if (Color.alpha(calColor) == 0) {
				// For example 0x00FF0000 has alpha 0 and becomes 0xFFFF0000.
				calColor = Color.argb(255, Color.red(calColor), Color.green(calColor), Color.blue(calColor));
			}
			evt.color = calColor;
		} else {				
			evt.color = null;
		}
		
		evt.title = getString(4);
		evt.location = getString(7);
		return evt;
	}
	
	@Override
	protected void finalize() {
	}
}
