package com.dortelin.calendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.dortelin.calendar.prefs.PreferencesStorage;

/**
 * The widget of every size; each size in the sizes package is its own subclass.
 */
public abstract class CalWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetHelper.requestUpdate(context, appWidgetIds, false, -1);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		new PreferencesStorage(context, appWidgetIds[0]).dropSettings(appWidgetIds);
		WidgetHelper.requestUpdate(context, appWidgetIds, true, -1);
	}
}
