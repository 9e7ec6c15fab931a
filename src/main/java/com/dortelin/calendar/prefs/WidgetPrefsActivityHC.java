/*
 * Builds the settings screen for one home-screen widget as a list of headers, each opening a
 * fragment that loads its own preference XML and builds a Config subclass bound to the widget id.
 * The activity and every fragment share that id through Config's static widget-id slot, and each
 * saves it to its own Bundle so recreation restores it. Dialogs, the options menu and activity
 * results are handed to the activity's Config. Pressing Back on a configure launch updates the
 * widget before closing.
 */
package com.dortelin.calendar.prefs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.AdvancedConfig;
import com.dortelin.calendar.prefs.config.AppereanceConfig;
import com.dortelin.calendar.prefs.config.CalendarsConfig;
import com.dortelin.calendar.prefs.config.InformationConfig;
import com.dortelin.calendar.prefs.config.TasksConfig;

import java.util.List;

/**
 * Lint's NewApi check is suppressed for the whole class, which uses fragment and header APIs
 * directly.
 */
@SuppressLint("NewApi")
public class WidgetPrefsActivityHC extends SherlockPreferenceActivity {
	
	/**
	 * Null while no valid widget id is known; the dialog, menu, result and back callbacks below
	 * dereference it without a check.
	 */
	private Config mCfg;
	private int mAppWidgetId = 0;
	/**
	 * Key for the widget id in the saved Bundle; the fragments below use the same literal string.
	 */
	private static final String PARAM_APP_WIDGET_ID = "appWidgetId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// The locale check result is kept in lang and later passed to Config.setDefEngLocale once
		// a valid widget is confirmed.
		boolean lang = Config.isEngDefLocale();
		if (lang == false){
			Config.setLanguage(this); 
		}

		// After recreation the saved id wins and is pushed back into the static slot the fragments
		// read; on a first launch that static slot is the source.
		if (savedInstanceState != null){
			mAppWidgetId = savedInstanceState.getInt(PARAM_APP_WIDGET_ID);
			Config.setStaticAppWidgetId(mAppWidgetId);
		}
		else {
			mAppWidgetId = Config.getStaticAppWidgetId();
		}
		
		// Config is built before super.onCreate whenever a valid id is already known, so it exists
		// for any callbacks during that call.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
			mCfg = new Config(this, null, mAppWidgetId);
		}
		
		super.onCreate(savedInstanceState);
		
		// A specific preference fragment is shown, the widget setup below is only for the headers screen
		String fragmentName = getIntent().getExtras().getString(":android:show_fragment");
		// An intent that names a fragment stops setup here, so no result is set and no layout is
		// applied; an empty name continues but skips the layout below.
		if (fragmentName != null && !fragmentName.equals("")){
			return;
		}
		
		if (fragmentName == null){
			setContentView(R.layout.widget_prefs_activity);
		}
		
	    // The launching intent's id replaces whatever was read from the Bundle or the static slot.
	    mAppWidgetId = Config.readWidgetId(getIntent());

		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			// Returning RESULT_OK with the id tells the host to keep the widget; an invalid id
			// finishes without setting a result, leaving Android's default canceled result.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);

			Config.setDefEngLocale(lang);
			
			mCfg = new Config(this, null, mAppWidgetId);
		}
		else finish();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	     // Lets the next onCreate restore the id before it reads the static slot.
	     outState.putInt(PARAM_APP_WIDGET_ID, mAppWidgetId);
	}
	
	@Override
	public Dialog onCreateDialog(int id){
		return mCfg.createDialog(this, id);
	}


	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return mCfg.onCreateOptionsMenu(menu, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		return mCfg.onOptionsItemSelected(item, this); 
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Config sees the result before the superclass does.
		mCfg.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Only a configure launch redraws the widget on Back; other launches just close.
		if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(this.getIntent().getAction())){
			mCfg.updateWidget(this);
		}

		super.onBackPressed();
	}
	
	@Override
    public void onBuildHeaders(List<Header> target) {    	
    	// The headers in this resource decide which fragment each entry opens.
    	loadHeadersFromResource(R.xml.preference_headers_hc, target);
    }

	/**
	 * Each subclass loads its own XML inside onWidgetCreate, so init always runs after those
	 * preferences have been added.
	 */
	public static abstract class WidgetPreferenceFragment extends PreferenceFragment {
		private int mAppWidgetId;

		protected abstract Config onWidgetCreate(int widgetId);

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Same id resolution as the activity: the static slot on first creation, the Bundle
			// after recreation.
			if (savedInstanceState == null) {
				mAppWidgetId = Config.getStaticAppWidgetId();
			} else {
				mAppWidgetId = savedInstanceState.getInt("appWidgetId");
				Config.setStaticAppWidgetId(mAppWidgetId);
			}
			Config cfg = onWidgetCreate(mAppWidgetId);
			cfg.init();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("appWidgetId", mAppWidgetId);
		}
	}

	public static class AppereancePrefsFragment extends WidgetPreferenceFragment {
		@Override
		protected Config onWidgetCreate(int widgetId) {
			addPreferencesFromResource(R.xml.preferences_appereance);
			return new AppereanceConfig((PreferenceActivity) getActivity(), this, widgetId);
		}
	}

	public static class BehaviorPrefsFragment extends WidgetPreferenceFragment {
		@Override
		protected Config onWidgetCreate(int widgetId) {
			addPreferencesFromResource(R.xml.preferences_behavior);
			return new AdvancedConfig((PreferenceActivity) getActivity(), this, widgetId);
		}
	}

	public static class CalendarsPrefsFragment extends WidgetPreferenceFragment {
		@Override
		protected Config onWidgetCreate(int widgetId) {
			addPreferencesFromResource(R.xml.preferences_calendars);
			return new CalendarsConfig((PreferenceActivity) getActivity(), this, widgetId);
		}
	}

	public static class InfoPrefsFragment extends WidgetPreferenceFragment {
		@Override
		protected Config onWidgetCreate(int widgetId) {
			addPreferencesFromResource(R.xml.preferences_information);
			return new InformationConfig((PreferenceActivity) getActivity(), this, widgetId);
		}
	}

	/**
	 * Shows restore entries for the widget in a list, driven by a RestoreManager.
	 */
	public static class RestoreFragment extends ListFragment {
		private int mAppWidgetId;
		private RestoreManager mRestoreManager;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mAppWidgetId = 0;
			if (savedInstanceState == null) {
				mAppWidgetId = Config.getStaticAppWidgetId();
			} else {
				mAppWidgetId = savedInstanceState.getInt("appWidgetId");
				Config.setStaticAppWidgetId(mAppWidgetId);
			}
			mRestoreManager = new RestoreManager((PreferenceActivity) getActivity(), mAppWidgetId);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("appWidgetId", mAppWidgetId);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// With no container the fragment has no view.
			if (container != null) {
				return inflater.inflate(R.layout.restore_list, null);
			}
			return null;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter is created by init and attached before load fills it.
			mRestoreManager.init();
			setListAdapter(mRestoreManager.getAdapter());
			mRestoreManager.load();
		}
	}

	public static class TasksPrefsFragment extends WidgetPreferenceFragment {
		@Override
		protected Config onWidgetCreate(int widgetId) {
			addPreferencesFromResource(R.xml.preferences_tasks);
			return new TasksConfig((PreferenceActivity) getActivity(), this, widgetId);
		}
	}
}
