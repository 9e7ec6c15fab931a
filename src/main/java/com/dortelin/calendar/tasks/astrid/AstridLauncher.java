/*
 * Launch builder for Astrid tasks. It opens an explicit Astrid activity in a new, separate task,
 * and it has no per-item or default mode setup. Its mode and custom component come from the same
 * two task preferences that GtaskLauncher reads.
 */
package com.dortelin.calendar.tasks.astrid;

import android.content.ComponentName;
import android.content.Intent;

import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.prefs.Preferences;

/**
 * Always opens the task list screen; the tapped task is ignored, which is why applyDefaultItemMode is
 * empty.
 */
public class AstridLauncher extends LaunchIntentBuilder {

	@Override
	protected void configureIntent(Intent intent) {
		intent.setComponent(new ComponentName(
				"com.timsu.astrid", //$NON-NLS-1$
				"com.todoroo.astrid.activity.TaskListActivity" //$NON-NLS-1$
		));
        // setFlags replaces any flags already on the intent with exactly these two.
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);				
	}
	
	@Override
	protected void applyDefaultItemMode(AgendaEvent e, Preferences prefs, String timeZoneId) {
	}
	
	@Override
	protected void applyDefaultMode(Preferences prefs) {
	}
	
	/**
	 * Both task launchers read the same preferences, so one tasks-app choice applies whichever
	 * provider is active.
	 */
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
