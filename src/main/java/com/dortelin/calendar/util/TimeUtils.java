/*
 * Date and time helpers for the widget, built on android.text.format.Time, Calendar and DateUtils.
 * They compute the next midnight, truncate to a day, give week numbers, reinterpret times in
 * another zone, format ranges and choose which time to query. formatDateRange writes through one
 * static Formatter backed by a static StringBuilder, which it clears on each call. It picks the
 * six-argument DateUtils overload only above Froyo, and only when the static initializer found it
 * by reflection. Week counts are instance state: getWeekOfYear calls getMaxWeeksInYear, which
 * caches the count per year in a SparseIntArray created on first use.
 */
package com.dortelin.calendar.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseIntArray;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {
    /**
     * Output buffer for formatter; a Formatter appends, so each use must reset the length first.
     */
    private static StringBuilder formatBuilder = new StringBuilder(50);
    /**
     * The locale is fixed at class load from Locale.getDefault().
     */
    private static Formatter formatter = new Formatter(
            formatBuilder, Locale.getDefault());
    /**
     * Non-null only if the reflective lookup succeeded; it serves only as a flag, and the call
     * itself is made directly.
     */
    private static Method formatRangeMethod;
    private SparseIntArray weekCountCache;


    static {
        // Runs once, when the class loads.
        findFormatDateRange();
    }

    private static void findFormatDateRange() {
        try {
            formatRangeMethod = DateUtils.class.getMethod("formatDateRange",
                    new Class[] {
                            Context.class, Formatter.class, long.class,
                            long.class, int.class, String.class
                    });
            AppUtils.logDebug("New formatDateRange found");
        } catch (NoSuchMethodException e) {
            AppUtils.logDebug("No new formatDateRange " + e.getMessage());
        }
    }

    /**
     * Builds a debug string holding the raw millis of t, its wall-clock time in the default zone
     * and its offset from now. Offsets over one minute are shown in whole minutes; anything else,
     * including every past time, is shown in seconds. For example, t - now = 150000 gives "(+2
     * mins)" and -90000 gives "(-90 secs)".
     */
    public static String formatTimeDiff(long t, long now) {
        Time d = new Time();
        d.set(t);
        String dateStr = d.format("%d-%m-%Y %H:%M:%S");
        String result;
        long diff = (t - now);
        if (diff > DateUtils.MINUTE_IN_MILLIS) {
            long m = diff / DateUtils.MINUTE_IN_MILLIS;
            result = String.format(Locale.US, "[%d] %s (%+d mins)", t, dateStr, m);
        } else {
            long s = diff / DateUtils.SECOND_IN_MILLIS;
            result = String.format(Locale.US, "[%d] %s (%+d secs)", t, dateStr, s);
        }
        return result;
    }
    
    /**
     * Returns the next midnight after now, computed once in the default zone and once in the given
     * zone, whichever instant comes first. monthDay++ may overflow the month, e.g. 31 becomes 32,
     * and normalize rolls it into day 1 of the next month. normalize(true) ignores the DST flag
     * when converting to millis.
     */
    public static long getMidnightMillis(String timezone) {
    	Time midnight = new Time();
    	midnight.setToNow();
    	midnight.monthDay++;
    	midnight.hour = 0;
    	midnight.minute = 0;
    	midnight.second = 0;
    	long a = midnight.normalize(true);
    	
    	// setToNow reads the current time in the zone stored here, so the zone must be set before
    	// it.
    	midnight.timezone = timezone;
    	midnight.setToNow();
    	midnight.monthDay++;
    	midnight.hour = 0;
    	midnight.minute = 0;
    	midnight.second = 0;
    	long b = midnight.normalize(true);
    	
    	return Math.min(a, b);
    }

    /**
     * Works like getMidnightMillis but for the day holding millis: it returns the earlier of the
     * following midnights in the default zone and in timezone.
     */
    public static long getMidnightMillisInZone(long millis, String timezone) {
        Time midnight = new Time();
        midnight.set(millis);
        midnight.monthDay++;
        midnight.hour = 0;
        midnight.minute = 0;
        midnight.second = 0;
        long a = midnight.normalize(true);

        midnight.timezone = timezone;
        midnight.set(millis);
        midnight.monthDay++;
        midnight.hour = 0;
        midnight.minute = 0;
        midnight.second = 0;
        long b = midnight.normalize(true);

        return Math.min(a, b);
    }
    /**
     * Start of the day holding millis in the default zone, with the milliseconds cleared as well.
     */
    public static long truncateToDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Takes the week number from Time.getWeekNumber in tzone, optionally pushes it forward by
     * extraWeeks and wraps it into the year. Week 51 with 3 extra weeks gives 54, which becomes 2
     * in a 52-week year. Only one wrap is applied, and zero or negative extraWeeks leave the
     * number unchanged.
     */
    public int getWeekOfYear(long millis, TimeZone tzone, int extraWeeks) {
        int result = 0;
        Time t = new Time(tzone.getID());
        t.set(millis);
        result = t.getWeekNumber();
        if (extraWeeks > 0) {
            result += extraWeeks;
            int weeksInYear = this.getMaxWeeksInYear(tzone, t.year);
            if (result > weeksInYear) {
                result -= weeksInYear;
            }
        }
        return result;
    }

    /**
     * Counts weeks with Calendar.getActualMaximum(WEEK_OF_YEAR) for year in tzone, using the
     * calendar's locale week rules, and caches the count per instance. Entries are keyed by year
     * alone, so a later call for the same year returns the stored count whatever tzone it passes.
     */
    public int getMaxWeeksInYear(TimeZone tzone, int year) {
        Integer count;
        if (weekCountCache == null) {
            this.weekCountCache = new SparseIntArray();
        } else if (this.weekCountCache.indexOfKey(year) >= 0) {
            return this.weekCountCache.get(year);
        }

        Calendar cal = Calendar.getInstance(tzone);
        // Only the year changes; the other fields keep the current date.
        cal.set(Calendar.YEAR, year);
        count = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
        this.weekCountCache.put(year, count);
        return count;
    }

    /**
     * Formats a date or a time range according to the local conventions.
     *
     * @param context the context
     * @param startTime the start time of the event
     * @param endTime the end time of the event
     * @param flags a bit mask of options specifying how the date is formatted
     * @param eventTimezone The timezone of the event that the start and end
     *            times were specified for, may be null
     * @return the formatted date range
     */
    public static String formatDateRange(Context context, long startTime,
            long endTime, int flags, String eventTimezone) {
        // A UTC event needs only the UTC flag; for any other zone, start and end are re-derived
        // through a Time in that zone.
        if (eventTimezone != null) {
            if (Time.TIMEZONE_UTC.equals(eventTimezone)) {
                // Format the time using UTC instead of local time
                flags |= DateUtils.FORMAT_UTC;
            } else {
                Time time = new Time(eventTimezone);

                time.set(startTime);
                time.normalize(false);
                startTime = time.toMillis(false);

                time.set(endTime);
                time.normalize(false);
                endTime = time.toMillis(false);
            }
        }

        // True above Froyo, that is from SDK 9 on.
        boolean isNewApi = !AppUtils.isPreFroyo && !AppUtils.isFroyo;

        // Clears the shared buffer so the result holds only this range.
        formatBuilder.setLength(0);
        if (!isNewApi || formatRangeMethod == null) {
            return DateUtils.formatDateRange(context, formatter, startTime, endTime,
                    flags).toString();
        } else {
            // This overload also receives eventTimezone, which may be null.
            return DateUtils.formatDateRange(context, formatter,
                    startTime, endTime, flags, eventTimezone).toString();
        }
    }

    /**
     * Left-pads each standalone single digit with a zero and leaves longer digit runs alone, e.g.
     * "9:5 1/12" becomes "09:05 01/12". A replacement made only of digits has no '$' or '\', so
     * appendReplacement copies it literally; appendTail then adds the text after the last match.
     */
    public static String padSingleDigits(String dateTimeString) {
        StringBuffer result = new StringBuffer();

        Matcher m = Pattern.compile("\\d+").matcher(dateTimeString);
        while (m.find()) {
            String digits = m.group();
            if (digits.length() == 1) {
                m.appendReplacement(result, "0"+digits);
            }
        }
        m.appendTail(result);

        return result.toString();
    }

    /**
     * Reads millis as UTC wall-clock fields, relabels those same fields with timezone and converts
     * back. So 10:00 UTC becomes 10:00 in the target zone, and for a zone at UTC+2 the result is
     * two hours earlier. The given Time is overwritten, and a fresh one is made when it is null.
     */
    public static long normalizeToZone(Time date, long millis, String timezone) {
        if (date == null) {
            date = new Time();
        }
        date.timezone = Time.TIMEZONE_UTC;
        date.set(millis);

        date.timezone = timezone;

        return date.normalize(true);
    }

    /**
     * Picks the instant to query for an event. It returns the end for an all-day event outside
     * three-day mode, or for a timed event in twelve-hour mode. It returns the start for an
     * all-day event in three-day mode, or for one spanning more than a day. Otherwise it returns
     * the midpoint, e.g. start 0 and end 3 hours give 1.5 hours.
     */
    public static long adjustEndTime(long startTime, long endTime, boolean allDay,
            boolean threeDayMode, boolean twelveHourMode) {
        long timeToQuery = endTime;
        if ((allDay && !threeDayMode) || (!allDay && twelveHourMode)) {
            timeToQuery = endTime;
        } else if (allDay || endTime - startTime > DateUtils.DAY_IN_MILLIS) {
            timeToQuery = startTime;
        } else {
            timeToQuery = (startTime + endTime) / 2;
        }

        return timeToQuery;
    }

    /**
     * Always asks for an abbreviated time and adds 24-hour output when the device setting says so.
     * It adds the date when start and end fall on different days of the year in timeZone, e.g.
     * 23:00 to 01:00 the next day.
     */
    public static int getTimeFormatFlags(long startTime, long endTime, Context context, String timeZone) {
        int addTime = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL;

        // Use 24-hour format when the device does
        if (DateFormat.is24HourFormat(context)) {
            addTime |= DateUtils.FORMAT_24HOUR;
        }

        // If the end falls on a different day, show the date
        Time time = new Time(timeZone);
        time.set(startTime);
        int startDay = time.yearDay;
        time.set(endTime);
        if (startDay != time.yearDay) {
            addTime |= DateUtils.FORMAT_SHOW_DATE;
        }
        return addTime;
    }

    /**
     * Determine whether endtime falls in the same year as time, and not after its day of the year
     *
     * @param endtime time to check
     * @param time reference time
     */
    public static boolean isSameYearNotBefore(long endtime, Time time) {
        // The end time is read in the reference time's own zone before comparing. In the same
        // year, end day 40 against reference day 45 gives true, and end day 46 gives false.
        String tz = time.timezone;
        Time endDate = new Time(tz);
        endDate.set(endtime);

        return (time.yearDay >= endDate.yearDay && endDate.year == time.year);
    }
}
