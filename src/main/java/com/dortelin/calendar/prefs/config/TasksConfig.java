package com.dortelin.calendar.prefs.config;

import android.preference.PreferenceActivity;

import com.dortelin.calendar.prefs.Config;

public class TasksConfig extends Config {

	public TasksConfig(PreferenceActivity activity, Object storage, int widgetId) {
			super(activity, storage, widgetId);
	}
}
