/*
 * Widget settings screens: a top-level header screen, plus a base class that each section screen
 * extends. When recreated, a screen takes the widget id from saved state and writes it back to
 * Config's static id; otherwise it reads that static, so screens opened later see the same widget.
 * Each section subclass supplies its preference XML through onWidgetCreate and a Config subclass
 * through createConfig, and the base class forwards dialogs, menus and activity results to that
 * Config. The restore screen fills its list from a RestoreManager for the same widget.
 */
package com.dortelin.calendar.prefs;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.config.AdvancedConfig;
import com.dortelin.calendar.prefs.config.AppereanceConfig;
import com.dortelin.calendar.prefs.config.CalendarsConfig;
import com.dortelin.calendar.prefs.config.InformationConfig;
import com.dortelin.calendar.prefs.config.TasksConfig;

public class WidgetPrefsActivity extends SherlockPreferenceActivity 
{
	private int mAppWidgetId;
	private Config mCfg;
	private static final String PARAM_APP_WIDGET_ID = "appWidgetId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The language is applied before super.onCreate and setContentView; the flag read here is
		// stored again at 516 once the screen is known to stay.
		boolean systemLanguage = Config.isEngDefLocale();
		if (!systemLanguage) {
			Config.setLanguage(this);
		}
		
		if (savedInstanceState != null) {
			mAppWidgetId = savedInstanceState.getInt(PARAM_APP_WIDGET_ID);
			Config.setStaticAppWidgetId(mAppWidgetId);
		}
		else {
			mAppWidgetId = Config.getStaticAppWidgetId();
		}
		
        // A Config built from the restored or static id exists before super.onCreate; it is
        // replaced at 518 when the intent carries a valid id.
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        	mCfg = new Config(this, null, mAppWidgetId);
        }
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.widget_prefs_activity);
        
        // Whether this screen stays open depends only on the id in the launching intent: a valid
        // id shows the headers, and otherwise the activity finishes.
        int appWidgetId = Config.readWidgetId(getIntent());
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

            // A configure activity reports success by returning RESULT_OK with the widget id.
            // Setting this up front means leaving the screen in any way counts as success.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
          
            addPreferencesFromResource(R.xml.preference_headers);
            Config.setDefEngLocale(systemLanguage);
            
            mCfg = new Config(this, null, appWidgetId);
            
        }
        else {
            finish();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PARAM_APP_WIDGET_ID, mAppWidgetId);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mCfg.onCreateOptionsMenu(menu, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mCfg.onOptionsItemSelected(item, this);
	}
	
	
	@Override
	public void onBackPressed() {
		// Only when the screen was launched as the widget's configure action does going back push
		// the settings to the widget through the Config.
		if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())) {
			mCfg.updateWidget(this);
		}
		
		super.onBackPressed();
	}	

	public static abstract class WidgetPreferenceActivity extends SherlockPreferenceActivity 
	{
		private int mAppWidgetId;
		private Config mCfg;
		
		/**
		 * Each section supplies its own Config, which receives the dialogs, menus and results
		 * forwarded below.
		 */
		protected abstract Config createConfig(int appWidgetId);
		protected abstract void onWidgetCreate();

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// A fresh start takes the id shared through Config; a recreated screen restores its
			// own id and writes it back to the static for screens opened after it.
			if (savedInstanceState == null) {
				mAppWidgetId = Config.getStaticAppWidgetId();
			} else {
				mAppWidgetId = savedInstanceState.getInt(PARAM_APP_WIDGET_ID);
				Config.setStaticAppWidgetId(mAppWidgetId);
			}

			// The section's preferences are loaded before the Config is created and initialised,
			// so init runs against a filled preference hierarchy.
			onWidgetCreate();

			mCfg = createConfig(mAppWidgetId);
			mCfg.init();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(PARAM_APP_WIDGET_ID, mAppWidgetId);
		}

		@Override
		public Dialog onCreateDialog(int id) {
			return mCfg.createDialog(this, id);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return mCfg.onCreateOptionsMenu(menu, this);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return mCfg.onOptionsItemSelected(item, this);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The Config handles the result before the superclass does.
			mCfg.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}	
	}

	public static class AppereancePrefsFragment extends WidgetPreferenceActivity 
	{   
		@Override
		protected void onWidgetCreate() {
			addPreferencesFromResource(R.xml.preferences_appereance);
		}

		@Override
		protected Config createConfig(int appWidgetId) {
			return new AppereanceConfig(this, null, appWidgetId);
		}

	}

	public static class BehaviorPrefsFragment extends WidgetPreferenceActivity 
	{    	
	    
		@Override
		protected void onWidgetCreate() {
			addPreferencesFromResource(R.xml.preferences_behavior);
		}

		@Override
		protected Config createConfig(int appWidgetId) {
			return new AdvancedConfig(this, null, appWidgetId);
		}

	}

	public static class CalendarsPrefsFragment extends WidgetPreferenceActivity 
	{
		@Override
		protected void onWidgetCreate() {
			addPreferencesFromResource(R.xml.preferences_calendars);
		}

		@Override
		protected Config createConfig(int appWidgetId) {
			return new CalendarsConfig(this, null, appWidgetId);
		}

	}

	public static class InformationPrefsFragment extends WidgetPreferenceActivity {

		@Override
		protected void onWidgetCreate() {
			addPreferencesFromResource(R.xml.preferences_information);		
		}

		@Override
		protected Config createConfig(int appWidgetId) {
			return new InformationConfig(this, null, appWidgetId);
		}	
	}

	/**
	 * Unlike the other screens, this one saves its id under the EXTRA_APPWIDGET_ID key, and both
	 * the save and the restore here use that key.
	 */
	public static class RestoreFragment extends SherlockListActivity 
	{
		private RestoreManager mRestoreManager;
		private int mAppWidgetId;

		@Override
		protected void onCreate(Bundle savedInstanceState)
	    {
			
			super.onCreate(savedInstanceState);
	       
	        setContentView(R.layout.restore_list);

	        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	        if (savedInstanceState == null) {
	        	mAppWidgetId = Config.getStaticAppWidgetId();
	        }
	        else {
				mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				Config.setStaticAppWidgetId(mAppWidgetId);
	        }
	        
	        // RESULT_OK is set before the id check, so even a screen that finishes at once returns
	        // OK.
	        setResult(RESULT_OK);

	        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
	        {
	            // finish() only schedules the close, so onCreate returns here.
	            finish();
	            return;
	        }
	        
	        // The adapter is attached before load() so that entries filled in by the load appear
	        // in the list.
	        mRestoreManager = new RestoreManager(this, mAppWidgetId);

	        mRestoreManager.init();
	        setListAdapter(mRestoreManager.getAdapter());
	        
	        mRestoreManager.load();
			
	    }
		
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		}

	}

	public static class TasksPrefsFragment extends WidgetPreferenceActivity 
	{
	    	
		@Override
		protected void onWidgetCreate() {
			addPreferencesFromResource(R.xml.preferences_tasks);
		}

		@Override
		protected Config createConfig(int appWidgetId) {
			return new TasksConfig(this, null, appWidgetId);
		}
	}
	
}
