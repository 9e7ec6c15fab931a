package com.dortelin.calendar.prefs;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.AdvancedConfig;

/**
 * Shows the behavior preference screen, bound through AdvancedConfig to the current widget's
 * settings.
 */
public class WidgetPrefsActivityHC$BehaviorPrefsFragment extends WidgetPrefsActivityHC$WidgetPreferenceFragment {
    @Override
    protected Config onWidgetCreate(int widgetId) {
        addPreferencesFromResource(R.xml.preferences_behavior);
        return new AdvancedConfig((PreferenceActivity) getActivity(), this, widgetId);
    }
}
