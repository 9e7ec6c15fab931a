package com.dortelin.calendar.prefs.config;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.prefs.Config;

public class AppereanceConfig extends Config {

	public AppereanceConfig(PreferenceActivity activity, Object storage, int widgetId) {
			super(activity, storage, widgetId);
	}
}
