package com.dortelin.calendar.prefs;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.InformationConfig;

/**
 * Shows the information preference screen, bound through InformationConfig to the current widget's
 * settings.
 */
public class WidgetPrefsActivityHC$InfoPrefsFragment extends WidgetPrefsActivityHC$WidgetPreferenceFragment {
    @Override
    protected Config onWidgetCreate(int widgetId) {
        addPreferencesFromResource(R.xml.preferences_information);
        return new InformationConfig((PreferenceActivity) getActivity(), this, widgetId);
    }
}
