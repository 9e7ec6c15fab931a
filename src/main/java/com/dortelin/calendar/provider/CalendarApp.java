/*
 * Keeps a fixed table of known calendar apps keyed by short strings, each with a package name and
 * relative launch and agenda activity names. The table is built once when the class loads, and the
 * "google" entry's content URI depends on AppUtils.isPreFroyo at that moment. getApp looks up one
 * entry and returns null for unknown keys, while getInstalledApps filters the table down to apps
 * whose agenda activity the PackageManager can find.
 */
package com.dortelin.calendar.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dortelin.calendar.R;
import com.dortelin.calendar.util.AppUtils;

import java.util.HashMap;

public class CalendarApp {
		/**
		 * Built during class initialisation; AgendaLaunchStrategy treats a key missing from it as
		 * the system calendar.
		 */
		private static final HashMap<String,CalendarApp> apps = buildApps();
		
		private final String contentUri;
		private final String packageName;
		private final String agendaActivity;
		private final String launchActivity;
		private final String mimeType;
		private final int nameRes;
		
		/**
		 * Activity names should start with a dot, since callers append them to the package name.
		 */
		public CalendarApp(String contentUri, String pckgName, String launchActivity, String agendaActivity, String mimeType, int nameRes) {
			super();
			this.contentUri = contentUri;
			this.mimeType = mimeType;
			this.packageName = pckgName;
			this.launchActivity = launchActivity;
			this.agendaActivity = agendaActivity;
			this.nameRes = nameRes;
		}
		
		private static HashMap<String,CalendarApp> buildApps() {
			HashMap<String,CalendarApp> apps = new HashMap<String,CalendarApp>(5);
			
			apps.put("android", new CalendarApp(
				"content://com.android.calendar/time", 
				"com.android.calendar", 
				".LaunchActivity", 
				".AgendaActivity", 
				"vnd.android.cursor.item/event", 
				R.string.cal_app_android));
			if (AppUtils.isPreFroyo) {
				apps.put("google", new CalendarApp(
					"content://calendar/time", 
					"com.google.android.calendar", 
					".LaunchActivity", 
					".AgendaActivity", 
					"vnd.android.cursor.item/event", 
					R.string.cal_app_google));				
			} else {
				apps.put("google", new CalendarApp(
					"content://com.android.calendar/time", 
					"com.google.android.calendar", 
					".LaunchActivity", 
					".AgendaActivity", 
					"vnd.android.cursor.item/event", 
					R.string.cal_app_google));
			}
			apps.put("htc", new CalendarApp(
					"content://com.android.calendar/events", 
					"com.htc.calendar", 
					".MonthActivity", 
					".DayEventListActivity", 
					"vnd.android.cursor.item/event", 
					R.string.cal_app_htc));
			apps.put("lg", new CalendarApp(
					"content://com.lge.calendar/events", 
					"com.lge.calendar", 
					".LaunchActivity", 
					".AgendaActivity", 
					"vnd.android.cursor.item/event", 
					R.string.cal_app_lg));		
			// Shares its package with the "android" entry but names a different activity for both
			// modes.
			apps.put("galaxytab", new CalendarApp(
					"content://com.android.calendar/time", 
					"com.android.calendar", 
					".CalendarTabActivity", 
					".CalendarTabActivity", 
					"vnd.android.cursor.item/event", 
					R.string.cal_app_galaxytab));			
			return apps;
		}
		
		public static HashMap<String,CalendarApp> getInstalledApps(Context context) {
			HashMap<String,CalendarApp> installedApps = new HashMap<String,CalendarApp>(5);
			PackageManager pm = context.getPackageManager();
			// An app is kept only if getActivityInfo finds its agenda activity;
			// NameNotFoundException skips it, so the result can be empty and holds the same
			// CalendarApp objects as the static table.
			for (String key: apps.keySet()) {
				CalendarApp app = apps.get(key);
				
				String pckgName = app.getPackageName();
				String className = pckgName.concat(app.getAgendaActivity());
				ComponentName component = new ComponentName(pckgName, className);
				try {
					pm.getActivityInfo(component, 0);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				installedApps.put(key, app);
			}			
			return installedApps;
		}
		
		public static CalendarApp getApp(String key) {
			return apps.get(key);
		}		
		public String getAgendaActivity() {
			return agendaActivity;
		}
		public String getLaunchActivity() {
			return launchActivity;
		}
		public String getPackageName() {
			return packageName;
		}	
		public int getNameRes() {
			return nameRes;
		}
		
		
	}
