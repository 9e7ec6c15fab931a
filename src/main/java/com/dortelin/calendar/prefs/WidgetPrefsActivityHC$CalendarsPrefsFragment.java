package com.dortelin.calendar.prefs;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.CalendarsConfig;

/**
 * Shows the calendars preference screen, bound through CalendarsConfig to the current widget's
 * settings.
 */
public class WidgetPrefsActivityHC$CalendarsPrefsFragment extends WidgetPrefsActivityHC$WidgetPreferenceFragment {
    @Override
    protected Config onWidgetCreate(int widgetId) {
        addPreferencesFromResource(R.xml.preferences_calendars);
        return new CalendarsConfig((PreferenceActivity) getActivity(), this, widgetId);
    }
}
