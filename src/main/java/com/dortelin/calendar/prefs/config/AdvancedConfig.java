/*
 * Turns the app's widget provider components on and off from checkbox preferences, and hides the
 * language category when isDefEngLocale reports true. initWidgetSizes checks each provider's box
 * from its current component state and counts the enabled ones in a static counter. It then
 * attaches a listener that changes the counter and the component state together and refuses to
 * disable the last enabled provider.
 */
package com.dortelin.calendar.prefs.config;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.dortelin.calendar.R;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.prefs.Config;

import java.util.List;

public class AdvancedConfig extends Config {
	private static final String CATEGORY_LANGUAGE = "language-settings";
	/**
	 * Count of enabled providers, shared by every checkbox listener; initWidgetSizes resets and
	 * recounts it, and the listeners never decrement it below 1.
	 */
	static int sEnabledCounter;

	public AdvancedConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();

		if (Config.isDefEngLocale()) {
			removeLangCategory();
		}

		initWidgetSizes();
	}

	public void removeLangCategory() {
		Preference langCategory = findPreference(CATEGORY_LANGUAGE);
		getPreferenceScreen().removePreference(langCategory);
	}

	private void initWidgetSizes() {
		List<ComponentName> providers = WidgetHelper.getProviders();
		final PackageManager packageManager = mPrefActivity.getPackageManager();

		sEnabledCounter = 0;
		for (final ComponentName name: providers)
		{       
		    int enabledSetting = packageManager.getComponentEnabledSetting(name);
		    // Any state other than explicitly disabled, including the manifest default, counts as
		    // enabled.
		    boolean enabled = enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		    // Each provider's checkbox is found by the key "provider-" followed by the component's
		    // class name.
		    CheckBoxPreference widgetSizePref = (CheckBoxPreference)findPreference
		    (
		    	String.format("provider-%s", name.getClassName())
		    );
		    if (enabled)
		    {
		    	sEnabledCounter++;	
		    }
		    widgetSizePref.setChecked(enabled);
		    widgetSizePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean enabled = (Boolean)newValue;
					if (enabled)
					{
						sEnabledCounter++;
						packageManager.setComponentEnabledSetting
						(
								name, 
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
								PackageManager.DONT_KILL_APP
						);
						((CheckBoxPreference)preference).setChecked(enabled);
					}
					else
					{
						// Disabling is allowed only while another provider stays enabled: with two
						// enabled, unchecking one drops the count to 1, and unchecking the last
						// shows a toast and leaves both the component and the checkbox unchanged.
						if (sEnabledCounter > 1)
						{
							sEnabledCounter--;
							packageManager.setComponentEnabledSetting
							(
									name, 
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
									PackageManager.DONT_KILL_APP
							);
							((CheckBoxPreference)preference).setChecked(enabled);
						}
						else
						{
							Toast.makeText(mPrefActivity,R.string.widget_size_at_least_one,							
								Toast.LENGTH_SHORT)
							.show();						
						}
					}
					// Returning false stops the preference from applying and storing the new value
					// itself; the checkbox is set by hand above only when the component state was
					// actually changed.
					return false;
				}
			});
		}		
	}
}
