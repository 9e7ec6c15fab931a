/*
 * Swaps the url column for sync1 at index 5 of the calendar columns, which CalendarCursor stores
 * as syncData; everything else comes from CalendarPropertiesSource.
 */
package com.dortelin.calendar.provider;

public class SyncCalendarSource extends CalendarPropertiesSource {
	
	private static final String[] syncCalendarColumns = new String[] {
		"_id",
		"displayName",
		"_sync_account",
		"selected",
		"name",
		"sync1",
		"_sync_account_type"
	};

	public String[] getCalendarColumns() {
		return syncCalendarColumns;
	}
}
