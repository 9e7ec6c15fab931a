/*
 * Runs event-instance queries against a content provider whose URIs, columns, filter and sort
 * order come from subclass methods, and wraps result cursors in EventCursor or CalendarCursor.
 * queryEvents appends the time window to the instances URI, extends the subclass filter with
 * optional calendar and all-day clauses, and returns the wrapped cursor, or null when the resolver
 * returns none.
 */
package com.dortelin.calendar.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dortelin.calendar.widget2.AgendaSource;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.util.TimeUtils;

public abstract class BaseCalendarSource implements AgendaSource {

    public EventCursor queryEvents(ContentResolver resolver, int[] calendarsIds, long fromMillis,
            long toMillis, boolean skipAllDay) {
        Uri eventsUri = Uri.withAppendedPath(
                Uri.withAppendedPath(this.getInstancesUri(),
                String.valueOf(fromMillis)),
                String.valueOf(toMillis)
        );

        String[] instanceColumns = getEventColumns();

        String baseSelection = getSelection();
        StringBuilder selection = new StringBuilder(baseSelection);

        // A null or empty id array keeps every calendar; ids {3, 7} append " AND calendar_id IN
        // (3,7)".
        if (calendarsIds != null && calendarsIds.length > 0) {
            selection.append(" AND ");
            selection.append("calendar_id");
            selection.append(" IN (");
            selection.append(calendarsIds[0]);
            for (int i=1; i<calendarsIds.length; i++) {
                selection.append(',');
                selection.append(calendarsIds[i]);
            }
            selection.append(')');
            // baseSelection is only used by the debug log below, so the log shows the calendar
            // clause but not the all-day clause added next.
            baseSelection = selection.toString();
        }

        Cursor cursor;
        if (skipAllDay) {
            selection.append(" AND ");
            selection.append("allDay");
            selection.append(" !=1 ");
        }

        AppUtils.logDebug("Google calendar API: "+TimeUtils.formatTimeDiff(fromMillis, fromMillis)+"/"+TimeUtils.formatTimeDiff(toMillis, fromMillis));
        AppUtils.logDebug("Google calendar API: "+eventsUri+" - "+baseSelection);

        // The cursor is not closed here; the returned wrapper keeps it open for the caller.
        cursor = resolver.query(eventsUri, instanceColumns, selection.toString(), null, this.getSortOrder());
        if (cursor != null) {
            return wrapEventCursor(cursor);
        }

        return null;
    }

    public EventCursor wrapEventCursor(Cursor cursor) {
        return new EventCursor(cursor);
    }

    public CalendarCursor wrapCalendarCursor(Cursor cursor) {
        return new CalendarCursor(cursor);
    }

    public abstract Uri getCalendarsUri();

    public abstract Uri getInstancesUri();

    public abstract String[] getCalendarColumns();

    public abstract Uri getPropertiesUri();

    public abstract String[] getPropertyColumns();

    public abstract String[] getEventColumns();

    public abstract String getSelection();

    public abstract String getSortOrder();
}
