package com.dortelin.calendar.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base for the widget preference screens. Each subclass loads its XML and returns the matching
 * Config.
 */
public abstract class WidgetPrefsActivityHC$WidgetPreferenceFragment extends PreferenceFragment {
    private int mAppWidgetId;

    protected abstract Config onWidgetCreate(int widgetId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved id beats Config's static id, which is updated so other fragments see the same
        // widget.
        if (savedInstanceState == null) {
            mAppWidgetId = Config.getStaticAppWidgetId();
        } else {
            mAppWidgetId = savedInstanceState.getInt("appWidgetId");
            Config.setStaticAppWidgetId(mAppWidgetId);
        }
        // init runs only after the subclass has added its preferences.
        Config cfg = onWidgetCreate(mAppWidgetId);
        cfg.init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("appWidgetId", mAppWidgetId);
    }
}
