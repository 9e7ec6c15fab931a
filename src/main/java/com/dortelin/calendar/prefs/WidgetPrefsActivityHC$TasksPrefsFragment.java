package com.dortelin.calendar.prefs;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.TasksConfig;

/**
 * Shows the tasks preference screen, bound through TasksConfig to the current widget's settings.
 */
public class WidgetPrefsActivityHC$TasksPrefsFragment extends WidgetPrefsActivityHC$WidgetPreferenceFragment {
    @Override
    protected Config onWidgetCreate(int widgetId) {
        addPreferencesFromResource(R.xml.preferences_tasks);
        return new TasksConfig((PreferenceActivity) getActivity(), this, widgetId);
    }
}
