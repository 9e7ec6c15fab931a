package com.dortelin.calendar.provider;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.util.TimeUtils;

/**
 * Builds the intent that opens a calendar app, either at a clicked event (applyDefaultItemMode)
 * or as a plain launch (applyDefaultMode). configureIntent uses the state set by the most recent
 * apply call.
 */
public class AgendaLaunchStrategy extends LaunchIntentBuilder {
	/**
	 * Cleared in launch mode, so the "beginTime" extra is only added after an event click.
	 */
	private boolean useBeginTime = true;
	private String calendarApp;
	private long beginTime;
	private boolean allDay;
	/**
	 * True after applyDefaultMode; selects the launch activity instead of the agenda activity and
	 * makes adjustBeginTime use the current time.
	 */
	private boolean launchMode;
	private String timeZone;
	
	@Override
	protected void applyDefaultItemMode(AgendaEvent event, Preferences prefs, String tz) {
		this.calendarApp = getModePreference(prefs);
		this.launchMode = false;
		this.useBeginTime = true;
		this.timeZone = tz;
		
		this.beginTime = event.begin;
		this.allDay = event.allDay;		
	}
	
	@Override
	protected void applyDefaultMode(Preferences prefs) {
		this.calendarApp = getModePreference(prefs);
		this.launchMode = true;
		this.useBeginTime = false;
	}
	
	@Override
	protected String getModePreference(Preferences prefs) {
		return prefs.calApp;
	}
	@Override
	protected ComponentName getCustomComponent(Preferences prefs) {
		return prefs.launchComponent;
	}
	
	@Override
	protected void configureIntent(Intent intent) {
		final String calApp = this.calendarApp;
		final long timeMillis = adjustBeginTime(!this.launchMode, this.beginTime, this.allDay, this.timeZone);

		CalendarApp app = CalendarApp.getApp(calApp);
		
		// The system calendar path is taken for "default", for "google" when not pre-Froyo, and
		// for any key missing from CalendarApp's table, which also keeps app non-null in the else
		// branch.
		final boolean isDefaultApp = calApp.equals("default") || (calApp.equals("google") && !AppUtils.isPreFroyo) || app == null;
		StringBuilder uriBuilder = new StringBuilder(50);
		
		if (isDefaultApp) {
			uriBuilder.append("content://com.android.calendar/time"); 
			intent.setAction("android.intent.action.VIEW");
			intent.setType("vnd.android.cursor.item/event");
		} else {
			String activity = this.launchMode ? app.getLaunchActivity() : app.getAgendaActivity();
			String pckgName = app.getPackageName();
			// Activity names are stored as suffixes, so "com.htc.calendar" plus ".MonthActivity"
			// gives "com.htc.calendar.MonthActivity".
			String className = pckgName.concat(activity);
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName(app.getPackageName(), className));
			
			uriBuilder.append("content://com.dortelin.calendar");
		}
		
		if (timeMillis != 0) {
			intent.putExtra("DETAIL_VIEW", true);
			
			if (this.useBeginTime)
				intent.putExtra("beginTime", timeMillis);
			
			uriBuilder.append('/');
			uriBuilder.append(timeMillis); 
		}
		
		intent.setData(Uri.parse(uriBuilder.toString()));		
		
	}
	
	// Times more than a day in the past are replaced by the current time
	private static long adjustBeginTime(boolean widgetClicked, long begin, boolean allDay, String tz) {
		long now = System.currentTimeMillis();
		// widgetClicked is true in item mode, where all-day begins go through
		// TimeUtils.normalizeToZone with tz; launch mode replaces begin with now.
		if (widgetClicked) {
			if (allDay) {
				begin = TimeUtils.normalizeToZone(new Time(), begin, tz);
			}
		} else {
			begin = now;
		}
		if (begin < now) {
			// The test is strictly greater, so a begin exactly one day ago is kept, while two days
			// ago returns now.
			if ((now - begin) > DateUtils.DAY_IN_MILLIS)
				return now;
		}
		return begin;
	}
}
