/*
 * Checkbox preference whose key, read from XML, is turned into a per-widget key by formatting it
 * with the app widget id at construction.
 */
package com.dortelin.calendar.prefs.views;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class AppWidgetCheckBoxPreference extends CheckBoxPreference {

    public AppWidgetCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppWidgetPreferenceHelper.applyAppWidgetKey(this);

    }

}
