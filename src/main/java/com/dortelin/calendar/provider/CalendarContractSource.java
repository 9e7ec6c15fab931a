/*
 * Supplies the CalendarContract URIs and column lists for reading calendars, cached properties and
 * event instances through BaseCalendarSource. CalendarCursor and EventCursor read calendar and
 * event columns by position, so the order of these arrays is part of the contract with those
 * readers. The class targets Ice Cream Sandwich, where CalendarContract exists, and opens events
 * with AgendaLaunchStrategy.
 */
package com.dortelin.calendar.provider;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.dortelin.calendar.widget2.LaunchIntentBuilder;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarContractSource extends BaseCalendarSource {
    /**
     * The order must match CalendarCursor.readCalendar. VISIBLE fills the accessLevel field and
     * CAL_SYNC1 fills the sync data.
     */
    private static final String[] calendarColumns = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CAL_SYNC1,
            CalendarContract.Calendars.ACCOUNT_TYPE
    };

    /**
     * Columns read from CalendarCache.URI, which stores key-value rows.
     */
    private static final String[] propertyColumns = new String[] {
            "key",
            "value",
    };

    /**
     * EventCursor.readEvent reads index 0 as allDay, 1 begin, 2 end, 3 color, 4 title and 7
     * location, so reordering breaks event parsing.
     */
    private static final String[] eventColumns = new String[] {
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.CALENDAR_COLOR,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.HAS_ALARM,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances._ID
    };

    @Override
    public Uri getCalendarsUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    @Override
    public Uri getInstancesUri() {
        return CalendarContract.Instances.CONTENT_URI;
    }

    @Override
    public String[] getCalendarColumns() {
        return calendarColumns;
    }

    @Override
    public Uri getPropertiesUri() {
        return CalendarContract.CalendarCache.URI;
    }

    @Override
    public String[] getPropertyColumns() {
        return propertyColumns;
    }
    @Override
    public String[] getEventColumns() {
        return eventColumns;
    }
    @Override
    public String getSelection() {
        // Drops instances whose selfAttendeeStatus is 2 and deleted rows; the trailing space lets
        // BaseCalendarSource append its " AND " clauses.
        return "selfAttendeeStatus!=2 AND deleted=0 ";
    }
    @Override
    public String getSortOrder() {
        // Groups instances by start day, puts all-day events first within each day, then orders by
        // start time.
        return "startDay ASC, allDay DESC, begin ASC";
    }

    @Override
    public Uri getContentUri() {
        return CalendarContract.Instances.CONTENT_URI;
    }

    @Override
    public LaunchIntentBuilder getIntentBuilder() {
        return new AgendaLaunchStrategy();
    }

}
