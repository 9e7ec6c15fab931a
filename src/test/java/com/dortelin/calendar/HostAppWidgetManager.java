package com.dortelin.calendar;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen draws a widget's views on its own main thread, whichever thread of the app sent
 * them.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	@Override
	protected void updateAppWidget(final int appWidgetId, final RemoteViews views) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HostAppWidgetManager.super.updateAppWidget(appWidgetId, views);
			}
		});
	}
}
