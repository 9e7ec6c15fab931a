package com.dortelin.calendar.prefs.config;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.prefs.Config;

public class CalendarsConfig extends Config {

	public CalendarsConfig(PreferenceActivity activity, Object storage, int widgetId) {
			super(activity, storage, widgetId);
	}
}
