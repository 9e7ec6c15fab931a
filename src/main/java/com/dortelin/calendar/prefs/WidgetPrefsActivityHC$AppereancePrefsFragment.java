package com.dortelin.calendar.prefs;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.AppereanceConfig;

/**
 * Shows the appearance preference screen, bound through AppereanceConfig to the current widget's
 * settings.
 */
public class WidgetPrefsActivityHC$AppereancePrefsFragment extends WidgetPrefsActivityHC$WidgetPreferenceFragment {
    @Override
    protected Config onWidgetCreate(int widgetId) {
        addPreferencesFromResource(R.xml.preferences_appereance);
        return new AppereanceConfig((PreferenceActivity) getActivity(), this, widgetId);
    }
}
