package com.dortelin.calendar.prefs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;

import java.util.List;

@SuppressLint("NewApi")
public class WidgetPrefsActivityHC extends SherlockPreferenceActivity {
	
	private Config mCfg;
	private int mAppWidgetId = 0;
	private static final String PARAM_APP_WIDGET_ID = "appWidgetId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// Read before Config.setLanguage runs, and handed back to Config.setDefEngLocale once a
		// valid widget id is known.
		boolean lang = Config.isEngDefLocale();
		if (lang == false){
			Config.setLanguage(this); 
		}

		// A restored id wins and is copied back to Config, so fragments rebuilt during
		// super.onCreate read the same id.
		if (savedInstanceState != null){
			mAppWidgetId = savedInstanceState.getInt(PARAM_APP_WIDGET_ID);
			Config.setStaticAppWidgetId(mAppWidgetId);
		}
		else {
			mAppWidgetId = Config.getStaticAppWidgetId();
		}
		
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
			mCfg = new Config(this, null, mAppWidgetId);
		}
		
		// mCfg is built first because super.onCreate may already rebuild fragments that rely on
		// it.
		super.onCreate(savedInstanceState);
		
		// A specific preference fragment is shown, the widget setup below is only for the headers screen
		String fragmentName = getIntent().getExtras().getString(":android:show_fragment");
		if (fragmentName != null && !fragmentName.equals("")){
			return;
		}
		
		// An empty fragment name skips the custom layout but still goes on to read the widget id.
		if (fragmentName == null){
			setContentView(R.layout.widget_prefs_activity);
		}
		
	    mAppWidgetId = Config.readWidgetId(getIntent());

		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// RESULT_OK with the widget id tells the widget host that setup succeeded; without a
			// valid id the activity just finishes.
			setResult(RESULT_OK, resultValue);

			Config.setDefEngLocale(lang);
			
			mCfg = new Config(this, null, mAppWidgetId);
		}
		else finish();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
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
		// Config handles the result first, then the superclass.
		mCfg.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The widget is refreshed on back only during its first configuration.
		if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(this.getIntent().getAction())){
			mCfg.updateWidget(this);
		}

		super.onBackPressed();
	}
	
	@Override
    public void onBuildHeaders(List<Header> target) {    	
    	loadHeadersFromResource(R.xml.preference_headers_hc, target);
    }
}
