/*
 * Preference screen for skin options: the base class's onCreate loads the preferences_skinoptions
 * XML here and then binds it to a SkinOptionsConfig for the current widget.
 */
package com.dortelin.calendar.prefs;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.SkinOptionsConfig;

public class SkinOptionsActivity extends WidgetPrefsActivity.WidgetPreferenceActivity 
{   
	@Override
	protected void onWidgetCreate() {
		addPreferencesFromResource(R.xml.preferences_skinoptions);
	}

	@Override
	protected Config createConfig(int appWidgetId) {
		return new SkinOptionsConfig(this, null, appWidgetId);
	}
}
