/*
 * Builds the launch intent for widget taps in one of three modes: none, a custom component, or a
 * default that subclasses configure. updateMode or updateModeForItem should run before
 * buildIntent, which uses the mode and component they store; before either call the mode is
 * default.
 */
package com.dortelin.calendar.widget2;

import android.content.ComponentName;
import android.content.Intent;

import com.dortelin.calendar.prefs.Preferences;

public abstract class LaunchIntentBuilder {
	private static final int MODE_NONE = 1;
    private static final int  MODE_CUSTOM = 2;
    private static final int  MODE_DEFAULT = 3;
	
	private ComponentName component;
    private int   mode = MODE_DEFAULT;
	

	protected abstract String getModePreference(Preferences prefs);
	protected abstract ComponentName getCustomComponent(Preferences prefs);

	protected abstract void applyDefaultMode(Preferences prefs);
	protected abstract void applyDefaultItemMode(AgendaEvent item, Preferences prefs, String timeZoneId);
	protected abstract void configureIntent(Intent intent);
	
	/**
	 * Only default mode lets the subclass fill in the intent; none and custom are complete after
	 * createIntent.
	 */
	public Intent buildIntent() {
        final Intent intent = createIntent();
        if (mode == MODE_DEFAULT) {
        	configureIntent(intent);
        }
        return intent;
	}

	/**
	 * In custom mode getCustomComponent is called again here, so the stored component is what this
	 * second call returns.
	 */
	public void updateMode(Preferences prefs) {
		mode = resolveMode(prefs);
		if (mode == MODE_NONE) {
			return;
		} else if (mode == MODE_CUSTOM) {
			component = getCustomComponent(prefs);
		} else {
			applyDefaultMode(prefs);
		}
	}

	public void updateModeForItem(AgendaEvent item, Preferences prefs, String timeZoneId) {
		mode = resolveMode(prefs);
		if (mode == MODE_NONE) {
			return;
		} else if (mode == MODE_CUSTOM) {
			component = getCustomComponent(prefs);
		} else {
			applyDefaultItemMode(item, prefs, timeZoneId);
		}
	}

	private int resolveMode(Preferences prefs) {
		String modePreference = getModePreference(prefs);
		int newMode;
		// A "custom" preference with a null component falls back to default, as does any value
		// other than "none" and "custom".
		if (modePreference.equals("none")) {
			newMode = MODE_NONE;
		} else {
			// Custom component
			ComponentName customComponent = getCustomComponent(prefs);
			if (modePreference.equals("custom") && customComponent != null) {
				// We have a valid, custom component specified (and not the
				// default "none")
				newMode = MODE_CUSTOM;
			} else {
				newMode = MODE_DEFAULT;
			}
		}
		return newMode;
	}

	private Intent createIntent() {
		final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
		            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// None mode points the intent at a fixed component in this app's package instead of
		// leaving it empty; default mode sets no component here.
		if (mode == MODE_NONE) {
			intent.setComponent(new ComponentName("com.dortelin.calendar", "com.dortelin.calendar.DummyIntent"));
		} else if (mode == MODE_CUSTOM) {
			intent.setComponent(component);
		}
		
		return intent;
	}
}
