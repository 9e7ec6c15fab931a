/*
 * Reads and writes the settings of one home-screen widget through a WidgetSharedPreferences built
 * for the widget id given to the constructor. Most keys are format strings with a %d placeholder.
 * The calendar and task-list keys carry a second placeholder, and the calls that use them pass a
 * calendar or list id beside the key. load gathers every setting into a Preferences object,
 * filling in defaults that depend on the widget's provider class, the skin and whether the device
 * is pre-Honeycomb; save writes such an object back in a single editor commit. Smaller savers each
 * open their own editor and commit once, and dropSettings clears the keys of any list of widget
 * ids.
 */
package com.dortelin.calendar.prefs;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.prefs.WidgetSharedPreferences.WidgetEditor;
import com.dortelin.calendar.widget.calendar.CalendarInfo;
import com.dortelin.calendar.widget.calendar.CalendarQuery;
import com.dortelin.calendar.provider.CalendarCursor;
import com.dortelin.calendar.tasks.TaskListRecord;
import com.dortelin.calendar.tasks.TaskLoader;
import com.dortelin.calendar.util.AppUtils;

import java.util.ArrayList;

public class PreferencesStorage {

    /**
     * Search window length in milliseconds. It is stored as a decimal string, not an int, and
     * getSearchDuration parses it with Long.valueOf.
     */
    public static final String LOOKUP_MILLIS = "lookup-millis-%d";

    /**
     * Read with a default of 0. Any stored value not above 0 makes getMaxEventsNumber compute a
     * default instead.
     */
    public static final String MAX_NUMBER_OF_EVENTS = "max-number-of-event-%d";

    public static final String SKIN = "skin-%d";

    /**
     * When set, getSkinForDefault returns null, so on pre-Honeycomb devices both max-count getters
     * fall back to 3.
     */
    public static final String SKIN_PACKAGE = "skin-package-%d";

    /**
     * Stored as a decimal string. getBackgroundAlpha parses it and uses DEFAULT_BACKGROUND_OPACITY
     * when it is absent.
     */
    public static final String BACKGROUND_OPACITY = "bg-opacity-%d";

    public static final String ALT_LAYOUT = "alt-layout-%d";

    public static final String VERSION = "version";

    public static final String ISSUE_TRACKER = "issue-tracker";

    /**
     * One selection flag per calendar, accessed through overloads that take a calendar id as well
     * as the key: loadCalendarIds, saveCalendarIds, deselectAllCalendars and dropCalendarSettings.
     */
    public static final String CALENDAR = "calendar-%d-%d";

    public static final String LINE_COLOR = "line-color-%d";

    public static final String BACKGROUND_COLOR = "bg-color-%d";

    public static final String TRANSLATE = "tranlsate";

    public static final String OTHER = "other";

    public static final String TEXT_COLOR_DATE = "text-color-date-%d";

    public static final String TEXT_COLOR_EVENTTEXT = "text-color-eventtext-%d";

    public static final String TEXT_COLOR_EVENTTIMES = "text-color-eventtimes-%d";

    public static final String TEXT_COLOR_EVENTLOC = "text-color-eventloc-%d";

    public static final String TEXT_COLOR_EVENTDATE = "text-color-eventdate-%d";

    public static final String TEXT_COLOR_WEEKDAY = "text-color-weekday-%d";

    public static final String TEXT_COLOR_EVENTCONFLICT = "text-color-eventconflict-%d";

    /**
     * A single colour for all text. getTextItemColor still reads it as the fallback whenever a
     * per-item colour key is absent, and dropSettings clears it.
     */
    @Deprecated
    public static final String TEXT_COLOR_DEPRECATED = "text-color-%d";

    public static final String TEXT_COLOR_CUSTOM = "custom";

    public static final String DEFAULT_TEXT_COLOR = "white";

    public static final String CAL_PROVIDER = "calendar-provider-%d";

    public static final String CALENDAR_LAUNCH_COMPONENT = "launch-activity-%d";

    public static final String CALENDAR_APPLICATION = "calendar-application-%d";

    public static final String MONTH_NAME = "month-name-%d";
    
    public static final String FONT_SIZE_DATE = "font-size-date-%d";

    public static final String FONT_SIZE_WEEKDAY = "font-size-weekday-%d";

    public static final String FONT_SIZE_EVENTTEXT = "font-size-eventtext-%d";

    public static final String FONT_SIZE_EVENTTIMES = "font-size-eventtimes-%d";

    public static final String FONT_SIZE_EVENTLOC = "font-size-eventloc-%d";

    public static final String FONT_SIZE_EVENTCONFLICT = "font-size-eventconflict-%d";

    public static final String FONT_SIZE_EVENTDATE = "font-size-eventdate-%d";

    public static final String TODAY_FONT_SIZE_EVENTTEXT = "today-font-size-eventtext-%d";

    public static final String TODAY_FONT_SIZE_EVENTTIMES = "today-font-size-eventtimes-%d";

    public static final String TODAY_FONT_SIZE_EVENTLOC = "today-font-size-eventloc-%d";

    public static final String TODAY_FONT_SIZE_EVENTDATE = "today-font-size-eventdate-%d";

    /**
     * Returned by getFontSize when no size is stored for a key, so every size field of a fresh
     * load is -1 until set.
     */
    public static final int FONT_SIZE_UNDEFINED = -1;

    public static final String SIDE_WIDTH = "date-side-width-%d";

    public static final String CHK_SHOW_SHORT_DOW = "event-add-dow-%d";

    public static final String CHK_SHOW_NOEVENTS = "show-no-events-%d";

    public static final String CHK_SHOW_TODAY_TOMORROW = "today-tomorrow-%d";

    public static final String CHK_TASKS_DUE_ALLDAY = "tasks-due-allday-%d";

    public static final String CHK_SHOW_PAST_TIMED_EVENTS = "show-past-timed-events-%d";

    public static final String CHK_HIGHLIGHT_TODAY_TEXT = "highlight-today-text-%d";

    public static final String CHK_HIDE_TODAY_ALL_DAY = "hide-all-day-%d";

    public static final String CHK_HIDE_DUPLICATE_DATES = "hide-duplicate-date-%d";

    public static final String CHK_HIDE_TIMEZONE_OFFSET = "hide-timezone-%d";

    public static final String CHK_SHOW_TIMED_ONLY = "show-timed-only-%d";

    public static final String CHK_ONE_DAY_ONLY = "one-day-only-%d";

    public static final String CHK_HIDE_END_TIME = "hide-end-time-%d";

    public static final String CHK_SHOW_WEEK_NUM = "show-week-num-%d";

    public static final String CHK_USE_SCROLLABLE = "use-scrollable-%d";

    public static final String CHK_DISMISS_ON_END = "dismiss-on-end-%d";

    public static final String CHK_CONFIG_BUTTON_ENABLED = "config-button-%d";

    public static final String CHK_COLOR_BULLET = "cal-color-bullet-%d";
    
    public static final String CHK_CLICK_ANYWHERE = "click-anywhere-%d";
    
    public static final String CHK_SHOW_DATE = "show-date-%d";

    public static final String DEFAULT_BACKGROUND_COLOR = "black";

    public static final String FONT_PAINT_DATE = "font-paint-date-%d";

    public static final String FONT_PAINT_WEEKDAY = "font-paint-weekday-%d";

    public static final String FONT_PAINT_EVENTTEXT = "font-paint-eventtext-%d";

    public static final String FONT_PAINT_EVENTTIMES = "font-paint-eventtimes-%d";

    public static final String FONT_PAINT_EVENTLOC = "font-paint-eventloc-%d";

    public static final String FONT_PAINT_EVENTDATE = "font-paint-eventdate-%d";

    public static final String FONT_PAINT_EVENTCONFLICT = "font-paint-eventconflict-%d";

    /**
     * Default of getFontPaint for any paint key that has no stored value.
     */
    public static final int NO_PAINT = 0;

    public static final String TODAY_FONT_PAINT_EVENTDATE = "today-font-paint-eventdate-%d";

    public static final String TODAY_FONT_PAINT_EVENTLOC = "today-font-paint-eventloc-%d";

    public static final String TODAY_FONT_PAINT_EVENTTIMES = "today-font-paint-eventtimes-%d";

    public static final String TODAY_FONT_PAINT_EVENTTEXT = "today-font-paint-eventtext-%d";

    public static final String TEXT_CAL_COLOR_EVENTTEXT = "text-cal-color-eventtext-%d";

    public static final String TEXT_CAL_COLOR_EVENTDATE = "text-cal-color-eventdate-%d";

    public static final String TEXT_CAL_COLOR_EVENTTIMES = "text-cal-color-eventtimes-%d";

    public static final String TEXT_CAL_COLOR_EVENTLOC = "text-cal-color-eventloc-%d";

    public static final int SENSE_TEXT_COLOR_WHEN = 0xffb2b2b2;

    public static final String TODAY_TEXT_COLOR_EVENTTEXT = "today-text-color-eventtext-%d";

    public static final String TODAY_TEXT_COLOR_EVENTTIMES = "today-text-color-eventtimes-%d";

    public static final String TODAY_TEXT_COLOR_EVENTDATE = "today-text-color-eventdate-%d";

    public static final String TODAY_TEXT_COLOR_EVENTLOC = "today-text-color-eventloc-%d";

    /**
     * Has no placeholder and is never read or written by load or save. dropSettings is the only
     * code here that touches it, removing it for each widget id.
     */
    public static final String TODAY_TEXT_COLORS = "today-text-colors";

    public static final String TODAY_TEXT_CAL_COLOR_EVENTTEXT = "today-text-cal-color-eventtext-%d";

    public static final String TODAY_TEXT_CAL_COLOR_EVENTDATE = "today-text-cal-color-eventdate-%d";

    public static final String TODAY_TEXT_CAL_COLOR_EVENTTIMES = "today-text-cal-color-eventtimes-%d";

    public static final String TODAY_TEXT_CAL_COLOR_EVENTLOC = "today-text-cal-color-eventloc-%d";
    
    public static final String ALT_LAYOUT_DEFAULT = "default";

    /**
     * load keeps this value unless the skin check passes, and getSideWidth returns it when nothing
     * is stored. save writes it as a plain int like any other width.
     */
    public static final int WIDTH_UNDEFINED = -1;

    /**
     * loadTaskListIds defaults this flag to true, so a list never written counts as shown. That is
     * why deselectAllTaskLists writes false instead of removing the key.
     */
    public static final String TASK_LIST = "task-list-%d-%d";

    public static final String TEXT_HIDE_DATE = "hide-text-date-%d";

    public static final String TEXT_HIDE_WEEKDAY = "hide-text-weekday-%d";

    public static final String TEXT_HIDE_EVENTTEXT = "hide-text-eventtext-%d";

    public static final String TEXT_HIDE_EVENTTIMES = "hide-text-eventtimes-%d";

    public static final String TEXT_HIDE_EVENTDATE = "hide-text-eventdate-%d";

    public static final String TEXT_HIDE_EVENTCONFLICT = "hide-text-eventconflict-%d";

    public static final String TEXT_HIDE_EVENTLOC = "hide-text-eventloc-%d";

    public static final String WEEK_NUM_SHIFT = "week-num-shift-%d";

    public static final String CHK_TIME_PREPEND_ZERO = "time-prepend-zero-%d";
    public static final String CHK_DAY_PREPEND_ZERO = "day-prepend-zero-%d";


    /**
     * String option that getBusinessDaysLeft reads with "disabled" as its default.
     */
    public static final String BUSINESS_DATE_STYLE = "business-style-%d";

    public static final String MAX_NUMBER_OF_TASKS = "max-number-of-tasks-%d";

    /**
     * saveSkin sets this flag, and isSkinChanged and setSkinChangedFlag read and reset it. load,
     * save and dropSettings never touch it.
     */
    private static final String SKIN_CHANGED_FLAG = "skin_changed_flag";

    /**
     * Bound to mAppWidgetId for reads. dropSettings reads other widgets through separate instances
     * and retargets its editor with setAppWidgetId.
     */
    private WidgetSharedPreferences mWidgetPrefs = null;

    private int mAppWidgetId;

    private Context mContext;

    /**
     * Seven days in milliseconds: 86,400,000 per day times 7 gives 604,800,000. The 1000L literal
     * makes the whole product a long.
     */
    private static final long DEFAULT_SEARCH_DURATION = 1000L * 60 * 60 * 24 * 7;

    /**
     * Thirty days is 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647). The long
     * literal keeps the multiplication from overflowing int.
     */
    private static final long MONTH_SEARCH_DURATION = 1000L * 60 * 60 * 24 * 30;

    public static final String TASKS_PROVIDER = "tasks-provider-%d";

    public static final String TASKS_APPLICATION = "tasks-app-%d";

    public static final String TASKS_LAUNCH_COMPONENT = "tasks-launch-component-%d";
    
    public static final String TASKS_COLOR = "tasks-color-%d";
    
    public static final int DEFAULT_TASKS_COLOR = 0xffffff00;

    /**
     * Used, as a string, as the stored default in getBackgroundAlpha.
     */
    public static final int DEFAULT_BACKGROUND_OPACITY = 127;

    public static final String TASKS_ONLY_DUEDATE = "tasks-only-duedate-%d";

    /**
     * Each instance serves one widget id. Every construction also passes that id to the static
     * AppUtils.setWidgetId.
     */
    public PreferencesStorage(Context context, int appWidgetId) {
        mWidgetPrefs = new WidgetSharedPreferences(appWidgetId, context);
        mContext = context;
        mAppWidgetId = appWidgetId;
        AppUtils.setWidgetId(appWidgetId);
    }

    /**
     * Callers that take this editor must commit it themselves, as every saver in this class does.
     */
    public WidgetSharedPreferences.WidgetEditor editor() {
        return mWidgetPrefs.edit();
    }

    /**
     * Builds a fresh Preferences from stored values. Each getter supplies a default when its key
     * is missing.
     */
    public Preferences load() {
        Preferences p = new Preferences();

        // The provider class name is resolved first because the dismiss, all-day, skin,
        // search-window and max-count defaults all depend on it. It is null when AppWidgetManager
        // knows no info for the id or the info has no provider.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(mContext).getAppWidgetInfo(mAppWidgetId);
        p.widgetProvider = (info != null && info.provider != null) ? info.provider.getClassName() : null;
        p.dismissOnEnd = isDismissAtEnd(p.widgetProvider);
        p.hideTodayAllDay = isHideTodayAllDay(p.widgetProvider);
        // Checkbox defaults differ: the no-events message, config button, duplicate-date hiding,
        // date display and day zero-padding default to true, and the other checkboxes default to
        // false.
        p.showNoEventsMsg = getCheckboxValue(CHK_SHOW_NOEVENTS, true);
        p.showTodayTomorrow = getCheckboxValue(CHK_SHOW_TODAY_TOMORROW, false);
        p.showShortDow = getCheckboxValue(CHK_SHOW_SHORT_DOW, false);
        p.launchComponent = mWidgetPrefs.getComponentName(CALENDAR_LAUNCH_COMPONENT);
        p.calApp = getApp(CALENDAR_APPLICATION);
        p.configButtonEnabled = getCheckboxValue(CHK_CONFIG_BUTTON_ENABLED, true);
        p.skinName = getSkin(p.widgetProvider);
        p.altLayout = getAltLayout();
        p.bgAlpha = getBackgroundAlpha();
        p.useScrollableHack = getCheckboxValue(CHK_USE_SCROLLABLE, false);
        p.hideDuplicateDates = getCheckboxValue(CHK_HIDE_DUPLICATE_DATES, true);
        p.hideGMToffset = getCheckboxValue(CHK_HIDE_TIMEZONE_OFFSET, false);
        p.oneDayOnly = getCheckboxValue(CHK_ONE_DAY_ONLY, false);
        p.hideEndTime = getCheckboxValue(CHK_HIDE_END_TIME, false);
        p.showWeekNums = getCheckboxValue(CHK_SHOW_WEEK_NUM, false);
        p.clickAnywhere = getCheckboxValue(CHK_CLICK_ANYWHERE, false);
        p.showDate = getCheckboxValue(CHK_SHOW_DATE, true);
        p.sideWidth = WIDTH_UNDEFINED;
        // Because && binds tighter than ||, the stored width is read for "simi" only when the date
        // is shown, but for "simi_multiple" whatever showDate is. Any other skin keeps
        // WIDTH_UNDEFINED.
        if (p.showDate && p.skinName.equals("simi") || p.skinName.equals("simi_multiple")) {
            p.sideWidth = getSideWidth();
        }
        p.bgColor = getBackgroundColor();
        p.useBullet = getCheckboxValue(CHK_COLOR_BULLET, false);

        // Each size falls back to FONT_SIZE_UNDEFINED (-1) when its key is missing.
        p.fontSize.day = getFontSize(FONT_SIZE_DATE);
        p.fontSize.weekday = getFontSize(FONT_SIZE_WEEKDAY);
        p.fontSize.text = getFontSize(FONT_SIZE_EVENTTEXT);
        p.fontSize.when = getFontSize(FONT_SIZE_EVENTDATE);
        p.fontSize.times = getFontSize(FONT_SIZE_EVENTTIMES);
        p.fontSize.where = getFontSize(FONT_SIZE_EVENTLOC);
        p.fontSize.conflicts = getFontSize(FONT_SIZE_EVENTCONFLICT);

        // Each colour comes from its own key, then from the deprecated single text colour, and may
        // end up null inside its PrefColor.
        p.textColors.day = getTextItemPrefColor(TEXT_COLOR_DATE);
        p.textColors.weekday = getTextItemPrefColor(TEXT_COLOR_WEEKDAY);
        p.textColors.text = getTextItemPrefColor(TEXT_COLOR_EVENTTEXT);
        p.textColors.times = getTextItemPrefColor(TEXT_COLOR_EVENTTIMES);
        p.textColors.when = getTextItemPrefColor(TEXT_COLOR_EVENTDATE);
        p.textColors.where = getTextItemPrefColor(TEXT_COLOR_EVENTLOC);
        p.textColors.conflicts = getTextItemPrefColor(TEXT_COLOR_EVENTCONFLICT);
        p.textColors.color = getTextItemPrefColor(LINE_COLOR);

        p.textCalendarColors.text = isTextCalendarColor(TEXT_CAL_COLOR_EVENTTEXT);
        p.textCalendarColors.times = isTextCalendarColor(TEXT_CAL_COLOR_EVENTTIMES);
        p.textCalendarColors.when = isTextCalendarColor(TEXT_CAL_COLOR_EVENTDATE);
        p.textCalendarColors.where = isTextCalendarColor(TEXT_CAL_COLOR_EVENTLOC);

        // Paint flags default to NO_PAINT (0) per key.
        p.fontPaint.day = getFontPaint(FONT_PAINT_DATE);
        p.fontPaint.weekday = getFontPaint(FONT_PAINT_WEEKDAY);
        p.fontPaint.text = getFontPaint(FONT_PAINT_EVENTTEXT);
        p.fontPaint.when = getFontPaint(FONT_PAINT_EVENTDATE);
        p.fontPaint.times = getFontPaint(FONT_PAINT_EVENTTIMES);
        p.fontPaint.where = getFontPaint(FONT_PAINT_EVENTLOC);
        p.fontPaint.conflicts = getFontPaint(FONT_PAINT_EVENTCONFLICT);

        p.highlightToday = getCheckboxValue(CHK_HIGHLIGHT_TODAY_TEXT, false);
        p.todayTextColors.text = getTextItemPrefColor(TODAY_TEXT_COLOR_EVENTTEXT);
        p.todayTextColors.times = getTextItemPrefColor(TODAY_TEXT_COLOR_EVENTTIMES);
        p.todayTextColors.when = getTextItemPrefColor(TODAY_TEXT_COLOR_EVENTDATE);
        p.todayTextColors.where = getTextItemPrefColor(TODAY_TEXT_COLOR_EVENTLOC);

        p.todayTextCalendarColors.text = isTextCalendarColor(TODAY_TEXT_CAL_COLOR_EVENTTEXT);
        p.todayTextCalendarColors.times = isTextCalendarColor(TODAY_TEXT_CAL_COLOR_EVENTTIMES);
        p.todayTextCalendarColors.when = isTextCalendarColor(TODAY_TEXT_CAL_COLOR_EVENTDATE);
        p.todayTextCalendarColors.where = isTextCalendarColor(TODAY_TEXT_CAL_COLOR_EVENTLOC);

        p.todayFontSize.when = getFontSize(TODAY_FONT_SIZE_EVENTDATE);
        p.todayFontSize.text = getFontSize(TODAY_FONT_SIZE_EVENTTEXT);
        p.todayFontSize.times = getFontSize(TODAY_FONT_SIZE_EVENTTIMES);
        p.todayFontSize.where = getFontSize(TODAY_FONT_SIZE_EVENTLOC);

        p.todayFontPaint.text = getFontPaint(TODAY_FONT_PAINT_EVENTTEXT);
        p.todayFontPaint.when = getFontPaint(TODAY_FONT_PAINT_EVENTDATE);
        p.todayFontPaint.times = getFontPaint(TODAY_FONT_PAINT_EVENTTIMES);
        p.todayFontPaint.where = getFontPaint(TODAY_FONT_PAINT_EVENTLOC);

        // The search window default depends on the provider, as the dismiss and all-day defaults
        // do.
        p.searchDuration = getSearchDuration(p.widgetProvider);
        p.tasksProvider = getTasksProvider();
        p.calProvider = getCalProvider();

        p.tasksColor = getTasksColor();
        p.eventTimePrependZero = getCheckboxValue(CHK_TIME_PREPEND_ZERO, false);
        p.dayPrependZero = getCheckboxValue(CHK_DAY_PREPEND_ZERO, true);
        p.showMonthName = getShowMonthName();

        p.hideText.day = isTextHidden(TEXT_HIDE_DATE);
        p.hideText.weekday = isTextHidden(TEXT_HIDE_WEEKDAY);
        p.hideText.text = isTextHidden(TEXT_HIDE_EVENTTEXT);
        p.hideText.when = isTextHidden(TEXT_HIDE_EVENTDATE);
        p.hideText.times = isTextHidden(TEXT_HIDE_EVENTTIMES);
        p.hideText.where = isTextHidden(TEXT_HIDE_EVENTLOC);
        p.hideText.conflicts = isTextHidden(TEXT_HIDE_EVENTCONFLICT);

        p.showPastTimedEvents = getCheckboxValue(CHK_SHOW_PAST_TIMED_EVENTS, false);
        p.tasksDueAllDay = getCheckboxValue(CHK_TASKS_DUE_ALLDAY, false);
        p.timedOnlyEvents = getCheckboxValue(CHK_SHOW_TIMED_ONLY, false);
        p.businessDaysLeft = getBusinessDaysLeft();
        p.weekNumberShift = getWeekNumberShift();
        // Read directly rather than through getCheckboxValue, with the same false default.
        p.dueDateOnly = mWidgetPrefs.getBoolean(TASKS_ONLY_DUEDATE, false);

        p.tasksApp = getApp(TASKS_APPLICATION);
        p.tasksLaunchComponent = mWidgetPrefs.getComponentName(TASKS_LAUNCH_COMPONENT);
        p.skinPackage = getSkinPackage();

        // This is null when a skin package is stored, which sends both max-count getters to their
        // generic defaults on pre-Honeycomb devices.
        final String skinForDefault = getSkinForDefault(p.widgetProvider);

        p.maxEventsNumber = getMaxEventsNumber(p.widgetProvider, skinForDefault);
        p.maxTasksNumber = getMaxTasksNumber(p.widgetProvider, skinForDefault);
        return p;
    }

    public int getWeekNumberShift() {
        return mWidgetPrefs.getInt(WEEK_NUM_SHIFT, 0);
    }

    public String getBusinessDaysLeft() {
        return mWidgetPrefs.getString(BUSINESS_DATE_STYLE, "disabled");
    }

    /**
     * Writes every field of prefs into one editor and commits once at the end. Plain put calls
     * store a value even when it equals a default, so saving what load returned turns computed
     * defaults into stored values. Nullable strings such as the background colour go through
     * putStringOrRemove.
     */
    public void save(Preferences prefs) {
        WidgetEditor edit = mWidgetPrefs.edit();

        edit.putComponentOrRemove(CALENDAR_LAUNCH_COMPONENT, prefs.launchComponent);
        edit.putBoolean(CHK_DISMISS_ON_END, prefs.dismissOnEnd);
        edit.putBoolean(CHK_HIDE_TODAY_ALL_DAY, prefs.hideTodayAllDay);
        edit.putBoolean(CHK_SHOW_NOEVENTS, prefs.showNoEventsMsg);
        edit.putBoolean(CHK_SHOW_TODAY_TOMORROW, prefs.showTodayTomorrow);
        edit.putBoolean(CHK_SHOW_SHORT_DOW, prefs.showShortDow);
        edit.putBoolean(CHK_CONFIG_BUTTON_ENABLED, prefs.configButtonEnabled);
        edit.putBoolean(CHK_USE_SCROLLABLE, prefs.useScrollableHack);
        edit.putString(ALT_LAYOUT, prefs.altLayout);
        edit.putString(CALENDAR_APPLICATION, prefs.calApp);

        edit.putString(SKIN, prefs.skinName);
        // Opacity goes in as a string to match the Integer.valueOf parse in getBackgroundAlpha.
        edit.putString(BACKGROUND_OPACITY, String.valueOf(prefs.bgAlpha));
        edit.putStringOrRemove(BACKGROUND_COLOR, prefs.bgColor);
        edit.putBoolean(CHK_HIDE_DUPLICATE_DATES, prefs.hideDuplicateDates);

        edit.putBoolean(CHK_HIDE_TIMEZONE_OFFSET, prefs.hideGMToffset);
        edit.putBoolean(CHK_SHOW_DATE, prefs.showDate);
        edit.putBoolean(CHK_COLOR_BULLET, prefs.useBullet);
        edit.putBoolean(CHK_ONE_DAY_ONLY, prefs.oneDayOnly);

        edit.putBoolean(CHK_HIDE_END_TIME, prefs.hideEndTime);
        edit.putBoolean(CHK_SHOW_WEEK_NUM, prefs.showWeekNums);
        edit.putBoolean(CHK_CLICK_ANYWHERE, prefs.clickAnywhere);
        // sideWidth is written even when it is WIDTH_UNDEFINED, so -1 becomes an explicit stored
        // value.
        edit.putInt(SIDE_WIDTH, prefs.sideWidth);

        edit.putInt(FONT_SIZE_DATE, prefs.fontSize.day);
        edit.putInt(FONT_SIZE_WEEKDAY, prefs.fontSize.weekday);
        edit.putInt(FONT_SIZE_EVENTTEXT, prefs.fontSize.text);
        edit.putInt(FONT_SIZE_EVENTDATE, prefs.fontSize.when);
        edit.putInt(FONT_SIZE_EVENTTIMES, prefs.fontSize.times);
        edit.putInt(FONT_SIZE_EVENTLOC, prefs.fontSize.where);
        edit.putInt(FONT_SIZE_EVENTCONFLICT, prefs.fontSize.conflicts);

        // These colour groups are written every time, while the groups guarded below are skipped
        // when null. PrefColor.getString supplies each stored text.
        edit.putStringOrRemove(TEXT_COLOR_DATE, prefs.textColors.day.getString());
        edit.putStringOrRemove(TEXT_COLOR_WEEKDAY, prefs.textColors.weekday.getString());
        edit.putStringOrRemove(TEXT_COLOR_EVENTTEXT, prefs.textColors.text.getString());
        edit.putStringOrRemove(TEXT_COLOR_EVENTTIMES, prefs.textColors.times.getString());
        edit.putStringOrRemove(TEXT_COLOR_EVENTDATE, prefs.textColors.when.getString());
        edit.putStringOrRemove(TEXT_COLOR_EVENTLOC, prefs.textColors.where.getString());
        edit.putStringOrRemove(TEXT_COLOR_EVENTCONFLICT, prefs.textColors.conflicts.getString());
        edit.putStringOrRemove(LINE_COLOR, prefs.textColors.color.getString());

        // A null group is skipped, so its previously stored keys stay as they were.
        if (prefs.fontPaint != null) {
            edit.putInt(FONT_PAINT_DATE, prefs.fontPaint.day);
            edit.putInt(FONT_PAINT_WEEKDAY, prefs.fontPaint.weekday);
            edit.putInt(FONT_PAINT_EVENTTEXT, prefs.fontPaint.text);
            edit.putInt(FONT_PAINT_EVENTDATE, prefs.fontPaint.when);
            edit.putInt(FONT_PAINT_EVENTTIMES, prefs.fontPaint.times);
            edit.putInt(FONT_PAINT_EVENTLOC, prefs.fontPaint.where);
            edit.putInt(FONT_PAINT_EVENTCONFLICT, prefs.fontPaint.conflicts);
        }

        if (prefs.textCalendarColors != null) {
            edit.putBoolean(TEXT_CAL_COLOR_EVENTTEXT, prefs.textCalendarColors.text);
            edit.putBoolean(TEXT_CAL_COLOR_EVENTDATE, prefs.textCalendarColors.when);
            edit.putBoolean(TEXT_CAL_COLOR_EVENTTIMES, prefs.textCalendarColors.times);
            edit.putBoolean(TEXT_CAL_COLOR_EVENTLOC, prefs.textCalendarColors.where);
        }

        edit.putBoolean(CHK_HIGHLIGHT_TODAY_TEXT, prefs.highlightToday);
        if (prefs.todayTextColors != null) {
            edit.putStringOrRemove(TODAY_TEXT_COLOR_EVENTTEXT, prefs.todayTextColors.text.getString());
            edit.putStringOrRemove(TODAY_TEXT_COLOR_EVENTTIMES, prefs.todayTextColors.times.getString());
            edit.putStringOrRemove(TODAY_TEXT_COLOR_EVENTDATE, prefs.todayTextColors.when.getString());
            edit.putStringOrRemove(TODAY_TEXT_COLOR_EVENTLOC, prefs.todayTextColors.where.getString());
        }

        if (prefs.todayTextCalendarColors != null) {
            edit.putBoolean(TODAY_TEXT_CAL_COLOR_EVENTTEXT, prefs.todayTextCalendarColors.text);
            edit.putBoolean(TODAY_TEXT_CAL_COLOR_EVENTDATE, prefs.todayTextCalendarColors.when);
            edit.putBoolean(TODAY_TEXT_CAL_COLOR_EVENTTIMES, prefs.todayTextCalendarColors.times);
            edit.putBoolean(TODAY_TEXT_CAL_COLOR_EVENTLOC, prefs.todayTextCalendarColors.where);
        }

        if (prefs.todayFontSize != null) {
            edit.putInt(TODAY_FONT_SIZE_EVENTTEXT, prefs.todayFontSize.text);
            edit.putInt(TODAY_FONT_SIZE_EVENTDATE, prefs.todayFontSize.when);
            edit.putInt(TODAY_FONT_SIZE_EVENTTIMES, prefs.todayFontSize.times);
            edit.putInt(TODAY_FONT_SIZE_EVENTLOC, prefs.todayFontSize.where);
        }
        if (prefs.todayFontPaint != null) {
            edit.putInt(TODAY_FONT_PAINT_EVENTTEXT, prefs.todayFontPaint.text);
            edit.putInt(TODAY_FONT_PAINT_EVENTDATE, prefs.todayFontPaint.when);
            edit.putInt(TODAY_FONT_PAINT_EVENTTIMES, prefs.todayFontPaint.times);
            edit.putInt(TODAY_FONT_PAINT_EVENTLOC, prefs.todayFontPaint.where);
        }

        // Once written, a loaded default such as 25 becomes a stored value above 0. A later load
        // then returns it through the value > 0 path, even if the provider or skin has changed.
        edit.putInt(MAX_NUMBER_OF_EVENTS, prefs.maxEventsNumber);
        // Stored as a string so that getSearchDuration can tell an unset key (null) from any
        // stored length.
        edit.putString(LOOKUP_MILLIS, String.valueOf(prefs.searchDuration));
        edit.putIntOrRemove(MAX_NUMBER_OF_TASKS, prefs.maxTasksNumber);
        edit.putString(TASKS_PROVIDER, prefs.tasksProvider);
        edit.putString(CAL_PROVIDER, prefs.calProvider);
        edit.putStringOrRemove(TASKS_COLOR, prefs.tasksColor);
        edit.putBoolean(CHK_TIME_PREPEND_ZERO, prefs.eventTimePrependZero);
        edit.putBoolean(CHK_DAY_PREPEND_ZERO, prefs.dayPrependZero);
        edit.putStringOrRemove(MONTH_NAME, prefs.showMonthName);

        edit.putBoolean(TEXT_HIDE_DATE, prefs.hideText.day);
        edit.putBoolean(TEXT_HIDE_WEEKDAY, prefs.hideText.weekday);
        edit.putBoolean(TEXT_HIDE_EVENTTEXT, prefs.hideText.text);
        edit.putBoolean(TEXT_HIDE_EVENTDATE, prefs.hideText.when);
        edit.putBoolean(TEXT_HIDE_EVENTTIMES, prefs.hideText.times);
        edit.putBoolean(TEXT_HIDE_EVENTLOC, prefs.hideText.where);
        edit.putBoolean(TEXT_HIDE_EVENTCONFLICT, prefs.hideText.conflicts);

        edit.putBoolean(CHK_SHOW_PAST_TIMED_EVENTS, prefs.showPastTimedEvents);
        edit.putBoolean(CHK_TASKS_DUE_ALLDAY, prefs.tasksDueAllDay);
        edit.putBoolean(CHK_SHOW_TIMED_ONLY, prefs.timedOnlyEvents);
        edit.putStringOrRemove(BUSINESS_DATE_STYLE, prefs.businessDaysLeft);
        edit.putIntOrRemove(WEEK_NUM_SHIFT, prefs.weekNumberShift);
        edit.putBoolean(TASKS_ONLY_DUEDATE, prefs.dueDateOnly);

        edit.putString(TASKS_APPLICATION, prefs.tasksApp);
        edit.putComponentOrRemove(TASKS_LAUNCH_COMPONENT, prefs.tasksLaunchComponent);
        edit.putStringOrRemove(SKIN_PACKAGE, prefs.skinPackage);

        // Nothing in this method is stored until this single commit.
        edit.commit();
    }
    @SuppressWarnings("deprecation")
	public boolean isDismissAtEnd(String widgetProvider) {
        boolean multipleDef = WidgetHelper.isMultipleSkin(widgetProvider);
        return mWidgetPrefs.getBoolean(CHK_DISMISS_ON_END, multipleDef);
    }

    @SuppressWarnings("deprecation")
	public boolean isHideTodayAllDay(String widgetProvider) {
        boolean simiDef = !WidgetHelper.isMultipleSkin(widgetProvider);
        return mWidgetPrefs.getBoolean(CHK_HIDE_TODAY_ALL_DAY, simiDef);
    }

    /**
     * The "none" default is also the value dropSettings falls back to and dropTaskLists tests to
     * skip task-list cleanup.
     */
    public String getTasksProvider() {
        String result = mWidgetPrefs.getString(TASKS_PROVIDER, "none");
        AppUtils.logDebug("Selected tasks provider : " + result);
        return result;
    }

    public String getCalProvider() {
        String result = mWidgetPrefs.getString(CAL_PROVIDER, "google");
        AppUtils.logDebug("Selected calendar provider : " + result);
        return result;
    }

    public String getShowMonthName() {
        return mWidgetPrefs.getString(MONTH_NAME, "none");
    }

    @SuppressWarnings("deprecation")
	public int getBackgroundAlpha() {
        return Integer.valueOf(mWidgetPrefs.getString(BACKGROUND_OPACITY, String.valueOf(DEFAULT_BACKGROUND_OPACITY)));
    }

    /**
     * Null when unset. saveBackground writes this key as an 8-digit hex string, and save writes
     * prefs.bgColor.
     */
    public String getBackgroundColor() {
        return mWidgetPrefs.getString(BACKGROUND_COLOR, null);
    }

    /**
     * "default" (Preferences.APP_DEFAULT) is also the value updateApp writes when a launch
     * component is cleared. Both paths therefore produce the same sentinel.
     */
    public String getApp(String optionKey) {
        String result = mWidgetPrefs.getString(optionKey, Preferences.APP_DEFAULT);
        AppUtils.logDebug("Selected app [" + optionKey + "]: " + result);
        return result;
    }

    @SuppressWarnings("deprecation")
	public int getSideWidth() {
        return mWidgetPrefs.getInt(SIDE_WIDTH, WIDTH_UNDEFINED);
    }

    /**
     * Both the hide flags and the calendar-colour flags default to false.
     */
    public boolean isTextHidden(String key) {
        return mWidgetPrefs.getBoolean(key, false);
    }

    public boolean isTextCalendarColor(String key) {
        return mWidgetPrefs.getBoolean(key, false);
    }

    @SuppressWarnings("deprecation")
	public int getFontPaint(String key) {
        return mWidgetPrefs.getInt(key, NO_PAINT);
    }

    public String getTasksColor() {
        return mWidgetPrefs.getString(TASKS_COLOR, null);
    }

    /**
     * The per-item key is looked up first. Only when it is absent does the method return the
     * deprecated shared colour, which may itself be null. Example: with only text-color-%d stored,
     * every text item receives that one colour.
     */
    public String getTextItemColor(String key) {
        String color = mWidgetPrefs.getString(key, null);
        if (color == null) {
        	@SuppressWarnings("deprecation")
			String colorFromOldWidget = mWidgetPrefs.getString(TEXT_COLOR_DEPRECATED, null);
            return colorFromOldWidget;
        }
        return color;
    }

    /**
     * The PrefColor is built even when color is null, so load always assigns an object.
     */
    private PrefColor getTextItemPrefColor(String key) {
        String color = getTextItemColor(key);
        return new PrefColor(color);
    }

    @SuppressWarnings("deprecation")
	public int getFontSize(String key) {
        return mWidgetPrefs.getInt(key, FONT_SIZE_UNDEFINED);
    }

    @SuppressWarnings("deprecation")
	public boolean getCheckboxValue(String key, boolean defaultValue) {
        return mWidgetPrefs.getBoolean(key, defaultValue);
    }

    /**
     * A stored count above 0 wins. Otherwise post-Honeycomb devices get 25, and pre-Honeycomb
     * devices get a count from the skin and widget size. Example: provider CalWidgetProvider4x2
     * with skin "sensitive_multiple" gives 5, and with "simi_multiple" gives 6; skin "simi" gives
     * 3 for any provider.
     */
    public int getMaxEventsNumber(final String widgetProvider, final String skinForDefault) {
        final int value = mWidgetPrefs.getInt(MAX_NUMBER_OF_EVENTS, 0);
        if (value > 0) {
            return value;
        }
        if (!AppUtils.isPreHoneycomb) {
            return 25;
        }

        if (widgetProvider == null || skinForDefault == null) {
            return 3;
        }

        // The single-event skins are checked before the size, so they get 3 even on the 4x4
        // provider.
        if (skinForDefault.equals("sensitive") || skinForDefault.equals("simi")) {
            return 3;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x4")) {
            return skinForDefault.equals("sensitive_multiple") ? 11 : 13;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x2")) {
            return skinForDefault.equals("sensitive_multiple") ? 5 : 6;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x3")) {
            return skinForDefault.equals("sensitive_multiple") ? 8 : 9;
        } else if (skinForDefault.equals("sensitive_multiple")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Same rules and numbers as getMaxEventsNumber, but read from MAX_NUMBER_OF_TASKS.
     */
    public int getMaxTasksNumber(final String widgetProvider, final String skinForDefault) {
        final int value = mWidgetPrefs.getInt(MAX_NUMBER_OF_TASKS, 0);
        if (value > 0) {
            return value;
        }
        if (!AppUtils.isPreHoneycomb) {
            return 25;
        }

        if (widgetProvider == null || skinForDefault == null) {
            return 3;
        }

        if (skinForDefault.equals("sensitive") || skinForDefault.equals("simi")) {
            return 3;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x4")) {
            return skinForDefault.equals("sensitive_multiple") ? 11 : 13;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x2")) {
            return skinForDefault.equals("sensitive_multiple") ? 5 : 6;
        } else if (widgetProvider.equals("com.dortelin.calendar.sizes.CalWidgetProvider4x3")) {
            return skinForDefault.equals("sensitive_multiple") ? 8 : 9;
        } else if (skinForDefault.equals("sensitive_multiple")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Returns the lists from taskLists that are selected for this widget, keyed by list id. A list
     * with no stored flag counts as selected, and an empty input gives an empty SparseArray. Each
     * element must be a TaskListRecord, or the cast throws ClassCastException.
     */
    public SparseArray loadTaskListIds(ArrayList taskLists) {
        SparseArray result = new SparseArray();

        for (Object listObj : taskLists) {
            TaskListRecord list = (TaskListRecord) listObj;
            Boolean value = mWidgetPrefs.getBoolean(TASK_LIST, list.id, true);
            if (value) {
                result.put(list.id, list);
            }
        }

        return result;
    }

    /**
     * Returns the ids of selected calendars in cursor order. It returns null when the cursor is
     * null or empty or when nothing is selected, so callers get null rather than an empty array.
     * Without a stored flag, a calendar counts as selected only when its accessLevel is 1.
     */
    public int[] loadCalendarIds(CalendarCursor cur) {
        if (cur == null || !cur.moveToFirst()) {
            AppUtils.logDebug("getCalendarIds: No Calendars");
            return null;
        }

        ArrayList<Integer> ids;
        ids = new ArrayList<Integer>();
        Boolean value;

        AppUtils.logDebug("getCalendarIds: Read Calendars");

        // moveToFirst above served only as an emptiness test. Rewinding to -1 lets the moveToNext
        // loop visit the first row as well.
        cur.moveToPosition(-1);
        while (cur.moveToNext()) {
            CalendarInfo info = cur.readCalendar();
            boolean initialValue = info.accessLevel == 1;

            value = mWidgetPrefs.getBoolean(CALENDAR, info.calendarId, initialValue);

            AppUtils.logDebug("getCalendarIds: list = " + info.calendarId + " value =" + value);
            if (value) {
                ids.add(info.calendarId);
            }
        }
        // convertIntegers is reached only with at least one id, so the empty case stays null.
        int[] resultIds = null;
        if (ids.size() > 0) {
            resultIds = convertIntegers(ids);
        }
        return resultIds;
    }

    /**
     * Writes the colour as hex and the alpha as a string in one commit, the same formats that
     * getBackgroundColor and getBackgroundAlpha read back.
     */
    public void saveBackground(int color, int alpha) {
        WidgetEditor edit = mWidgetPrefs.edit();
        edit.putString(BACKGROUND_COLOR, convertColorToHex(color));
        edit.putString(BACKGROUND_OPACITY, String.valueOf(alpha));
        edit.commit();
    }

    /**
     * A null component resets the app key to Preferences.APP_DEFAULT, while a non-null component
     * leaves the app key untouched. The component key goes through putComponentOrRemove in both
     * cases.
     */
    public void updateApp(String appKey, String componentKey, ComponentName component) {
        WidgetEditor edit = mWidgetPrefs.edit();
        if (component == null) {
            edit.putString(appKey, Preferences.APP_DEFAULT);
        }
        edit.putComponentOrRemove(componentKey, component);
        edit.commit();
    }

    /**
     * The selection is replaced, not merged. Every list of providerName is first set to false in
     * the same editor, then the given ids are set to true, and one commit stores the result. Null
     * ids are skipped, and a non-Integer element throws ClassCastException.
     */
    public void saveTaskListsIds(String providerName, ArrayList ids) {
        WidgetEditor edit = mWidgetPrefs.edit();
        deselectAllTaskLists(providerName, edit);
        for (Object id : ids) {
            Integer calId = (Integer) id;
            if (calId != null) {
                edit.putBoolean(TASK_LIST, calId, true);
            }
        }
        edit.commit();
    }

    /**
     * Works the same way for calendars: the reset and the new selection land in the same commit.
     * With an empty ids list the result is that no calendar is selected.
     */
    public void saveCalendarIds(ArrayList ids) {
        WidgetEditor edit = mWidgetPrefs.edit();
        deselectAllCalendars(edit);
        for (Object id : ids) {
            Integer calId = (Integer) id;
            if (calId != null) {
                edit.putBoolean(CALENDAR, calId, true);
            }
        }
        edit.commit();
    }

    /**
     * To mean "unselected", calendars with access level 1 need an explicit false, because their
     * default is true. All others default to false, so removing the key is enough.
     */
    private void deselectAllCalendars(WidgetEditor edit) {
        // Calendars are queried fresh here, so only calendars the provider returns now are reset.
        // The cursor is closed on both the early-return path and the normal path.
        CalendarCursor cur = new CalendarQuery().queryCalendars(mContext.getContentResolver());
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) {
                cur.close();
            }
            return;
        }
        cur.moveToPosition(-1);
        while (cur.moveToNext()) {
            CalendarInfo info = cur.readCalendar();
            if (info.accessLevel == 1) {
                edit.putBoolean(CALENDAR, info.calendarId, false);
            } else {
                edit.remove(CALENDAR, info.calendarId);
            }
        }
        cur.close();
    }

    /**
     * Unset means ALT_LAYOUT_DEFAULT ("default").
     */
    public String getAltLayout() {
        return mWidgetPrefs.getString(ALT_LAYOUT, ALT_LAYOUT_DEFAULT);
    }

    @SuppressWarnings("deprecation")
	public String getSkinPackage() {
    	return mWidgetPrefs.getString(SKIN_PACKAGE, null);
    }

    /**
     * The built-in skin that the widget's defaults come from, or null with a skin package set.
     */
    public String getSkinForDefault(String widgetProvider) {
        return (getSkinPackage() == null) ? getSkin(widgetProvider) : null;
    }

    @SuppressWarnings("deprecation")
	public String getSkin(String widgetProvider) {
        String skin = mWidgetPrefs.getString(SKIN, null);
        if (skin == null) {
            if (WidgetHelper.isMultipleSkin(widgetProvider)) {
                skin = "simi_multiple";
            } else {
                skin = "simi";
            }
        }
        return skin;
    }

    /**
     * With a package, only SKIN_PACKAGE is written and the old SKIN name stays. Without one, SKIN
     * is written and any package is removed, so getSkinForDefault returns the built-in name again.
     * Either way the changed flag is set in the same commit.
     */
    public void saveSkin(String skinName, String skinPkg) {
        WidgetEditor edit = mWidgetPrefs.edit();
        if (skinPkg != null) {
            edit.putString(SKIN_PACKAGE, skinPkg);
        } else {
            edit.putString(SKIN, skinName);
            edit.remove(SKIN_PACKAGE);
        }
        edit.putBoolean(SKIN_CHANGED_FLAG, true);
        edit.commit();
    }

    @SuppressWarnings("deprecation")
	public boolean isSkinChanged() {
        return mWidgetPrefs.getBoolean(SKIN_CHANGED_FLAG, false);
    }

    /**
     * Commits immediately, separately from any other pending edit.
     */
    public void setSkinChangedFlag(boolean value) {
        WidgetEditor edit = mWidgetPrefs.edit();
        edit.putBoolean(SKIN_CHANGED_FLAG, value);
        edit.commit();
    }

    /**
     * A stored string wins and is parsed with Long.valueOf, which throws NumberFormatException on
     * non-numeric text. With nothing stored, post-Honeycomb multiple-skin providers get 30 days,
     * and every other case gets 7 days.
     */
    public long getSearchDuration(String widgetProvider) {
        String duration = mWidgetPrefs.getString(LOOKUP_MILLIS, null);

        if (duration == null) {
            if (!AppUtils.isPreHoneycomb) {
                boolean multipleDef = WidgetHelper.isMultipleSkin(widgetProvider);
                if (multipleDef) {
                    return MONTH_SEARCH_DURATION;
                } else {
                    return DEFAULT_SEARCH_DURATION;
                }
            } else {
                return DEFAULT_SEARCH_DURATION;
            }
        } else {
            return Long.valueOf(duration);
        }

    }

    /**
     * Unboxes each element in order. A null element throws NullPointerException and a non-Integer
     * element throws ClassCastException; an empty list gives an empty array.
     */
    public static int[] convertIntegers(ArrayList integers) {
        int[] ret = new int[integers.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (Integer) integers.get(i);
        }
        return ret;
    }

    /**
     * Clears the settings of each id in appWidgetIds through one editor, with a single commit at
     * the end.
     */
    public void dropSettings(int[] appWidgetIds) {
        WidgetEditor edit = mWidgetPrefs.edit();

        for (int widgetId : appWidgetIds) {
            // Retargets the shared editor, so the removes that follow apply to widgetId rather
            // than to this instance's own id.
            edit.setAppWidgetId(widgetId);

            // Read through a separate instance bound to widgetId, because mWidgetPrefs reads this
            // object's own id. The value decides which task lists dropTaskLists clears.
            String tasksProvider = new WidgetSharedPreferences(widgetId, mContext).getString(TASKS_PROVIDER, "none");
            AppUtils.logDebug("Drop Settings: " + widgetId);
            edit.remove(BACKGROUND_OPACITY);
            edit.remove(BACKGROUND_COLOR);
            edit.remove(TEXT_COLOR_DEPRECATED);
            edit.remove(CHK_SHOW_DATE);

            edit.remove(CALENDAR_LAUNCH_COMPONENT);
            edit.remove(SKIN);
            edit.remove(CHK_SHOW_NOEVENTS);
            edit.remove(CHK_SHOW_TODAY_TOMORROW);
            edit.remove(CHK_SHOW_SHORT_DOW);
            edit.remove(CHK_HIGHLIGHT_TODAY_TEXT);
            edit.remove(CHK_HIDE_TODAY_ALL_DAY);

            edit.remove(FONT_SIZE_DATE);
            edit.remove(FONT_SIZE_WEEKDAY);
            edit.remove(FONT_SIZE_EVENTTEXT);
            edit.remove(FONT_SIZE_EVENTDATE);
            edit.remove(FONT_SIZE_EVENTTIMES);
            edit.remove(FONT_SIZE_EVENTCONFLICT);
            edit.remove(FONT_SIZE_EVENTLOC);

            edit.remove(TEXT_COLOR_DATE);
            edit.remove(TEXT_COLOR_WEEKDAY);
            edit.remove(TEXT_COLOR_EVENTTEXT);
            edit.remove(TEXT_COLOR_EVENTTIMES);
            edit.remove(TEXT_COLOR_EVENTDATE);
            edit.remove(TEXT_COLOR_EVENTCONFLICT);
            edit.remove(TEXT_COLOR_EVENTLOC);
            edit.remove(LINE_COLOR);

            edit.remove(TODAY_TEXT_COLORS);
            edit.remove(TODAY_TEXT_COLOR_EVENTTEXT);
            edit.remove(TODAY_TEXT_COLOR_EVENTTIMES);
            edit.remove(TODAY_TEXT_COLOR_EVENTDATE);
            edit.remove(TODAY_TEXT_COLOR_EVENTLOC);

            edit.remove(CHK_SHOW_TIMED_ONLY);
            edit.remove(CHK_DISMISS_ON_END);
            edit.remove(MAX_NUMBER_OF_EVENTS);
            edit.remove(LOOKUP_MILLIS);

            edit.remove(CHK_HIDE_TODAY_ALL_DAY);
            edit.remove(CHK_CONFIG_BUTTON_ENABLED);
            edit.remove(CHK_COLOR_BULLET);
            edit.remove(SIDE_WIDTH);
            edit.remove(ALT_LAYOUT);
            edit.remove(CHK_HIDE_DUPLICATE_DATES);
            edit.remove(CHK_HIDE_TIMEZONE_OFFSET);
            edit.remove(CALENDAR_APPLICATION);
            edit.remove(CHK_USE_SCROLLABLE);

            edit.remove(FONT_PAINT_DATE);
            edit.remove(FONT_PAINT_WEEKDAY);
            edit.remove(FONT_PAINT_EVENTTEXT);
            edit.remove(FONT_PAINT_EVENTTIMES);
            edit.remove(FONT_PAINT_EVENTDATE);
            edit.remove(FONT_PAINT_EVENTCONFLICT);
            edit.remove(FONT_PAINT_EVENTLOC);

            edit.remove(TEXT_CAL_COLOR_EVENTTEXT);
            edit.remove(TEXT_CAL_COLOR_EVENTTIMES);
            edit.remove(TEXT_CAL_COLOR_EVENTDATE);
            edit.remove(TEXT_CAL_COLOR_EVENTLOC);

            edit.remove(TODAY_TEXT_CAL_COLOR_EVENTTEXT);
            edit.remove(TODAY_TEXT_CAL_COLOR_EVENTTIMES);
            edit.remove(TODAY_TEXT_CAL_COLOR_EVENTDATE);
            edit.remove(TODAY_TEXT_CAL_COLOR_EVENTLOC);

            edit.remove(TODAY_FONT_SIZE_EVENTTEXT);
            edit.remove(TODAY_FONT_SIZE_EVENTTIMES);
            edit.remove(TODAY_FONT_SIZE_EVENTDATE);
            edit.remove(TODAY_FONT_SIZE_EVENTLOC);

            edit.remove(TODAY_FONT_PAINT_EVENTTEXT);
            edit.remove(TODAY_FONT_PAINT_EVENTTIMES);
            edit.remove(TODAY_FONT_PAINT_EVENTDATE);
            edit.remove(TODAY_FONT_PAINT_EVENTLOC);

            edit.remove(CHK_ONE_DAY_ONLY);
            edit.remove(CHK_HIDE_END_TIME);
            edit.remove(CHK_SHOW_WEEK_NUM);

            edit.remove(CHK_CLICK_ANYWHERE);

            edit.remove(MAX_NUMBER_OF_TASKS);
            edit.remove(TASKS_PROVIDER);

            edit.remove(CAL_PROVIDER);

            edit.remove(TASKS_COLOR);
            edit.remove(CHK_TIME_PREPEND_ZERO);
            edit.remove(CHK_DAY_PREPEND_ZERO);
            edit.remove(MONTH_NAME);

            // Runs after the TASKS_PROVIDER removal is queued, but uses the provider value read at
            // the top of the iteration. Its removals apply to the editor's current widget id.
            dropTaskLists(tasksProvider, edit);

            edit.remove(TEXT_HIDE_DATE);
            edit.remove(TEXT_HIDE_WEEKDAY);
            edit.remove(TEXT_HIDE_EVENTTEXT);
            edit.remove(TEXT_HIDE_EVENTTIMES);
            edit.remove(TEXT_HIDE_EVENTDATE);
            edit.remove(TEXT_HIDE_EVENTCONFLICT);
            edit.remove(TEXT_HIDE_EVENTLOC);
            edit.remove(CHK_SHOW_PAST_TIMED_EVENTS);
            edit.remove(CHK_TASKS_DUE_ALLDAY);

            edit.remove(BUSINESS_DATE_STYLE);
            edit.remove(WEEK_NUM_SHIFT);

            edit.remove(TASKS_APPLICATION);
            edit.remove(TASKS_ONLY_DUEDATE);
            edit.remove(SKIN_PACKAGE);
        }

        // Calendar keys are handled after the loop because that helper queries calendars once and
        // iterates over the widget ids itself.
        dropCalendarSettings(edit, appWidgetIds);
        edit.commit();
    }

    /**
     * Removes the per-calendar keys for every widget id. Only calendars the provider returns now
     * are visited. The early return leaves the editor unchanged.
     */
    private void dropCalendarSettings(WidgetEditor edit, int[] appWidgetIds) {
        CalendarCursor cur = new CalendarQuery().queryCalendars(mContext.getContentResolver());
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) {
                cur.close();
            }
            return;
        }
        cur.moveToPosition(-1);
        while (cur.moveToNext()) {
            CalendarInfo info = cur.readCalendar();
            for (int widgetId : appWidgetIds) {
                // The editor is retargeted on every inner step, since the widget id changes for
                // each removal.
                edit.setAppWidgetId(widgetId);
                edit.remove(CALENDAR, info.calendarId);
            }
        }
        cur.close();
    }

    /**
     * Skips the lookup when the provider is "none". Otherwise it removes the flag of every list
     * the provider reports now, at the editor's current widget id.
     */
    private void dropTaskLists(String tasksProvider, WidgetEditor edit) {
        if (!tasksProvider.equals("none")) {
            TaskLoader taskLoader = new TaskLoader(mContext, tasksProvider);
            ArrayList allTaskLists = taskLoader.loadTaskLists();
            for (Object listObj : allTaskLists) {
                TaskListRecord list = (TaskListRecord) listObj;
                edit.remove(TASK_LIST, list.id);
            }
        }
    }

    /**
     * Writes an explicit false for every list, because loadTaskListIds treats a missing flag as
     * selected and a plain removal would select the list again.
     */
    private void deselectAllTaskLists(String providerName, WidgetEditor edit) {
        TaskLoader taskLoader = new TaskLoader(mContext, providerName);
        ArrayList allTaskLists = taskLoader.loadTaskLists();
        for (Object listObj : allTaskLists) {
            TaskListRecord list = (TaskListRecord) listObj;
            edit.putBoolean(TASK_LIST, list.id, false);
        }
    }

    /**
     * Stores color under a key the caller chooses, in the same 8-digit hex form that
     * saveBackground uses.
     */
    public void saveHexColor(String key, int color) {
        WidgetEditor widgetEditor = mWidgetPrefs.edit();
        widgetEditor.putString(key, convertColorToHex(color));
        widgetEditor.commit();
    }

    /**
     * %08X pads to eight upper-case hex digits and prints negative ints as their two's-complement
     * bits. So 0xFF000000 (-16777216) becomes "#FF000000", and 0x7F0000FF becomes "#7F0000FF".
     */
    private String convertColorToHex(int color) {
        return "#" + String.format("%08X", color);
    }
}
