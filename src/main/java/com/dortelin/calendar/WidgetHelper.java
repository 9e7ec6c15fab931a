package com.dortelin.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.services.UpdateService;
import com.dortelin.calendar.sizes.CalWidgetProvider4x2;
import com.dortelin.calendar.sizes.CalWidgetProvider4x3;
import com.dortelin.calendar.sizes.CalWidgetProvider4x4;
import com.dortelin.calendar.sizes.CalWidgetProvider5x1;
import com.dortelin.calendar.sizes.CalWidgetProvider5x4;
import com.dortelin.calendar.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget sizes, and the requests that update placed widgets through UpdateService.
 */
public final class WidgetHelper {
	private static final String PACKAGE_NAME = "com.dortelin.calendar";

	/**
	 * Only the 5x1 size shows a single event; the others show a list.
	 */
	private static final Class[] LIST_PROVIDERS = {
		CalWidgetProvider4x2.class,
		CalWidgetProvider4x3.class,
		CalWidgetProvider4x4.class,
		CalWidgetProvider5x4.class
	};

	private WidgetHelper() {
	}

	public static List<ComponentName> getProviders() {
		List<ComponentName> providers = new ArrayList<ComponentName>();
		for (Class provider : LIST_PROVIDERS) {
			providers.add(new ComponentName(PACKAGE_NAME, provider.getName()));
		}
		providers.add(new ComponentName(PACKAGE_NAME, CalWidgetProvider5x1.class.getName()));
		return providers;
	}

	public static boolean isMultipleSkin(String widgetProvider) {
		for (Class provider : LIST_PROVIDERS) {
			if (provider.getName().equals(widgetProvider)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Class name of the widget's provider, null when the id is not bound.
	 */
	public static String getAppWidgetProvider(Context context, int appWidgetId) {
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
		return (info == null || info.provider == null) ? null : info.provider.getClassName();
	}

	/**
	 * Null ids update every placed widget. With observersOnly the given ids are widgets that were
	 * removed: nothing is redrawn, and the content observers are set up again without them.
	 */
	public static void requestUpdate(Context context, int[] appWidgetIds, boolean observersOnly, int observerType) {
		AppUtils.logDebug("Update requested, observer type: " + observerType);
		int[] observedIds = observersOnly ? appWidgetIds : new int[0];
		int[] widgetIds = (observersOnly || appWidgetIds == null) ? getWidgetIds(context) : appWidgetIds;
		synchronized (UpdateQueue.LOCK) {
			UpdateQueue.add(widgetIds, observedIds);
		}
		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * Sets an alarm that updates the widget through its provider at when. A time that is not in the
	 * future sets nothing.
	 */
	public static void scheduleUpdate(Context context, long when, int appWidgetId) {
		String provider = getAppWidgetProvider(context, appWidgetId);
		if (when <= System.currentTimeMillis() || provider == null) {
			return;
		}
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setComponent(new ComponentName(context, provider));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, when, pendingIntent);
	}

	public static int[] getWidgetIds(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ComponentName provider : getProviders()) {
			for (int id : manager.getAppWidgetIds(provider)) {
				ids.add(id);
			}
		}
		return PreferencesStorage.convertIntegers(ids);
	}
}
