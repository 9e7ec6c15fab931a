/*
 * Fills in the information screen: the version entry shows the installed version name and opens
 * the app's store listing, and several other entries open fixed web addresses through an
 * ACTION_VIEW intent. The translation entry is kept and given a click handler only when
 * sDefEngLocale is true; otherwise it is removed from the screen.
 */
package com.dortelin.calendar.prefs.config;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.util.AppUtils;

public class InformationConfig extends Config {
	/**
	 * Web address opened by the issue-tracker entry.
	 */
	public static final String GOOGLE_PLUS_URL = "https://plus.google.com/100000000000000000000/posts";
	private static final String KEY_DONATE = "donate";

	public InformationConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();

		Preference versionPreference = findPreference("version");
		String titleFmt = mPrefActivity.getResources().getString(R.string.version_title);
		// Stays empty when the package lookup fails, so the title is then formatted with an empty
		// version.
		String versionName = "";
		try {
			versionName =
				mPrefActivity.getPackageManager().getPackageInfo(mPrefActivity.getPackageName(), 0 ).versionName;
		} catch (NameNotFoundException e1) {
			AppUtils.logDebug( e1.getMessage() );
		}		
		// version_title is used as a format string and receives the version name as its single
		// argument.
		versionPreference.setTitle(String.format(titleFmt, versionName));
		
		
		versionPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
	    		// The market scheme asks the device's store app to show the details page for this
	    		// package.
	    		Uri uri = Uri.parse("market://details?id=" + mPrefActivity.getPackageName());
	    		
	    		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    		mPrefActivity.startActivity(myAppLinkToMarket);

				// Each click handler here returns false after starting its activity, so the click
				// is not reported as consumed.
				return false;
			}
		});

		
		
		// The other, issue-tracker and translation entries follow the same pattern as the version
		// entry, differing only in the address passed to Uri.parse.
		Preference other = findPreference("other");
		other.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
	    		Uri uri = Uri.parse("http://mycolorscreen.com");
	    		
	    		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    		mPrefActivity.startActivity(myAppLinkToMarket);
				return false;
			}
		});
		
		Preference issueTracker = findPreference("issue-tracker");
		issueTracker.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
	    		Uri uri = Uri.parse(GOOGLE_PLUS_URL);
	    		
	    		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    		mPrefActivity.startActivity(myAppLinkToMarket);
				return false;
			}
		});	
		
		Preference translatePref = findPreference("tranlsate");
		if (!sDefEngLocale)
		{
			// remove translate pref
			PreferenceScreen screen = getPreferenceScreen();
			screen.removePreference(translatePref);
		}
		else
		{
			translatePref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
		    		Uri uri = Uri.parse("http://crowdin.net/project/simple-calendar-widget/invite");
		    		
		    		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    		mPrefActivity.startActivity(myAppLinkToMarket);
					return false;
				}
			});
		}
	}
}
