/*
 * Launch builder that opens one Gtask task by its content URI. applyDefaultItemMode copies the
 * tapped event's id, and configureIntent uses whatever id was copied last, so the per-item step
 * must come before the intent is built. It has no default-mode setup, and it shares the tasks-app
 * preferences with AstridLauncher.
 */
package com.dortelin.calendar.tasks.gtask;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.prefs.Preferences;

public class GtaskLauncher extends LaunchIntentBuilder {

	/**
	 * Holds the event id copied in applyDefaultItemMode; configureIntent refuses -1.
	 */
	private long taskId = 1;
	
	@Override
	protected void applyDefaultItemMode(AgendaEvent e, Preferences prefs, String timeZoneId) {
		taskId = e.eventId;
	}

	@Override
	protected void configureIntent(Intent intent) {
        if (taskId == -1) {
            throw new IllegalArgumentException("Missing id");       
        }
        
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = ContentUris.withAppendedId(GtaskProvider.TASKS_URI, taskId);
		intent.setDataAndType(
		    uri, "vnd.android.cursor.item/dayup.gtask.task");		
	}
	
	
	@Override
	protected void applyDefaultMode(Preferences prefs) {
		
	}

	@Override
	protected String getModePreference(Preferences prefs)
	{
		return prefs.tasksApp;
	}

	@Override
	protected ComponentName getCustomComponent(
			Preferences prefs) {
		return prefs.tasksLaunchComponent;
	}

}
