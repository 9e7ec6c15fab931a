/*
 * Builds the PendingIntents behind widget taps: a task's own app, the agenda app, and the widget's
 * configure screen. For a task, the event's type picks the provider's launch builder through
 * ProviderRegistry. The builder is set up for that item, and its intent is merged into the target
 * intent. Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT.
 */
package com.dortelin.calendar.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.widget2.ProviderRegistry;
import com.dortelin.calendar.provider.AgendaLaunchStrategy;
import com.dortelin.calendar.util.AppUtils;

public class PendingIntentHelper
{
	public static PendingIntent createTaskIntent(Preferences preferences, Context context, AgendaEvent event, String timeZoneId) {
		Intent intent = new Intent();
		applyTask(preferences, intent, event, timeZoneId);
		// The task intent starts empty, so fillIn gives it the builder's component, data, action
		// and categories.
		return createActivity(context, intent);
	}
	
	public static void fillTaskIntent(Preferences preferences, Context context, Intent intent, AgendaEvent event, String timeZoneId) {
		applyTask(preferences, intent, event, timeZoneId);
	}	
	
	/**
	 * Creates a PendingIntent for the launch intent built from the preferences.
	 * @param context
	 * @param prefs 
	 * @return
	 */
	public static PendingIntent createAppIntent(Context context, Preferences prefs)
	{
		return createActivity(
			context, 
			createBaseIntent(prefs)
		);
	}

	public static PendingIntent createActivity(Context context, Intent shellIntent) {
		// With request code 0, intents that match under Intent.filterEquals share one
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest ones.
		return PendingIntent.getActivity(
				context, 
				0, 
				shellIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent createIdIntent(Context context, int id) {
		return PendingIntent.getActivity(
			context, 
			0, 
			AppUtils.createConfigureIntent(context, id),
			PendingIntent.FLAG_UPDATE_CURRENT
		);
	}		
	
	private static Intent createBaseIntent(Preferences prefs) {
		AgendaLaunchStrategy l = new AgendaLaunchStrategy();
		l.updateMode(prefs);
		return l.buildIntent();
	}
	
	private static void applyTask(Preferences preferences, Intent intent,
			AgendaEvent event, String timeZoneId) {
		// The builder's item setup must run before buildIntent. GtaskLauncher, for example, takes
		// the task id in that step.
		LaunchIntentBuilder b = ProviderRegistry.createSource(event.type).getIntentBuilder();
		b.updateModeForItem(event, preferences, timeZoneId);
		// These flags make the builder's component, data and type, action, and categories
		// overwrite whatever the target intent already has. Extras are merged.
		intent.fillIn(b.buildIntent(), Intent.FILL_IN_COMPONENT | Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION | Intent.FILL_IN_CATEGORIES);
	}

}
