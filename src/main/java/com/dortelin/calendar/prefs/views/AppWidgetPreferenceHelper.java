/*
 * Turns a preference key into a per-widget key by using the key itself as a format pattern for an
 * app widget id.
 */
package com.dortelin.calendar.prefs.views;

import android.appwidget.AppWidgetManager;
import android.preference.Preference;

import com.dortelin.calendar.prefs.Config;

public final class AppWidgetPreferenceHelper {
    private AppWidgetPreferenceHelper() {
    }

    public static void applyAppWidgetKey(Preference pr) {
        applyAppWidgetKey(pr, Config.getStaticAppWidgetId());
    }

    public static void applyAppWidgetKey(Preference pr, int appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            throw new IllegalStateException("appWidgetId wasn't initialized");

        // For example, a key "size_%d" with id 5 becomes "size_5"; a key with no format specifier
        // stays unchanged.
        pr.setKey(String.format(pr.getKey(), appWidgetId));
    }


}
