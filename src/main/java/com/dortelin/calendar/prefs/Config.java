/*
 * Supports the widget settings screens. It holds one widget's id, provider name and
 * PreferencesStorage, and finds preferences in either the activity or a fragment. Static helpers
 * read the widget id from intents and apply the English-only locale. Instance methods build the
 * options menu, run preview and save, and create the numbered dialogs. For the custom launcher
 * pick, createLauncherChooser shows the wait dialog, stores the row in a static field and starts
 * the picker. onActivityResult then saves the chosen component, refreshes that row and closes the
 * wait dialog.
 */
package com.dortelin.calendar.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dortelin.calendar.R;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Config
{
	public static final boolean BUILD_AMAZON = false;
	
	public static final int DIALOG_INIT = 1;
	public static final int DIALOG_WAIT = 2;
	public static final int DIALOG_SCROLLABLE = 3;
	
	public static final int CALENDAR_LAUNCHER_CHOOSER = 1;
	public static final int TASKS_LAUNCHER_CHOOSER = 2;
	public static final int SKIN_CHOOSER = 3;
	
	private static final String PREF_ENGLISH_ONLY = "english-only";
	
	protected static boolean sDefEngLocale;
	/**
	 * The last widget id read from an intent; setStaticAppWidgetId also passes each new value to
	 * AppUtils.
	 */
	protected static int sStaticAppWidgetId = 0;
	/**
	 * The app row whose "custom" pick is under way; onActivityResult, which may run in the
	 * activity's own Config, sets it to what is stored.
	 */
	private static ListPreference sLauncherRow;

	public PreferenceActivity mPrefActivity;
	/**
	 * Null when the preferences live in the activity itself; otherwise findPreference and
	 * getPreferenceScreen cast it to PreferenceFragment.
	 */
	private Object mPrefFragment;
	public ContentResolver mResolver;
	protected int mAppWidgetId = 0;
	protected String mWidgetProvider;
	public PreferencesStorage mStorage;

	public static boolean isDefEngLocale() {
		return sDefEngLocale;
	}
	
	public static void setDefEngLocale(boolean defEngLocale) 
	{
		sDefEngLocale = defEngLocale;
	}

	public static int getStaticAppWidgetId()
	{
		return sStaticAppWidgetId;
	}	
	
	public static void setStaticAppWidgetId( int widgetId )
	{
		sStaticAppWidgetId = widgetId;
		AppUtils.setWidgetId( widgetId );
	}
	
	/**
	 * Returns INVALID_APPWIDGET_ID when there are no extras or no id extra. When extras exist, the
	 * static id is overwritten, even with the invalid value.
	 */
	public static int readWidgetId(Intent intent)
	{
        Bundle extras = intent.getExtras();
        
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Config.setStaticAppWidgetId( appWidgetId );
        } 
        
        return appWidgetId;
	}
	
	/**
	 * Any language code starting with "en" counts; Locale.getLanguage gives only the language
	 * part, so en_GB gives "en".
	 */
	public static boolean isEngDefLocale() 
	{
		Locale defLocale = Locale.getDefault();
		String defLang = defLocale.getLanguage();
		return defLang.startsWith("en");
	}
	
    /**
     * Reads the english-only flag, which is false when unset, and sets Locale.US or the system
     * default on the context's resources. The null display metrics leave the current metrics as
     * they are.
     */
    static public void setLanguage(Context context) 
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean englishOnly = prefs.getBoolean(PREF_ENGLISH_ONLY, false);
    	
        Configuration configuration = new Configuration();
        if( englishOnly )
        {
            configuration.locale = Locale.US;
        } else {
            configuration.locale = Locale.getDefault();
        }
        context.getResources().updateConfiguration(configuration, null);
    }
	
    /**
     * The activity must not be null, because the resolver, the provider name and the storage for
     * the given widget id all come from it.
     */
    public Config(PreferenceActivity prefActivity, Object prefFragment, int appWidgetId) 
	{
		super();
		
		mPrefActivity = prefActivity;
		mPrefFragment = prefFragment;
		mResolver = mPrefActivity.getContentResolver();
		mAppWidgetId = appWidgetId;
        mWidgetProvider = WidgetHelper.getAppWidgetProvider(mPrefActivity, appWidgetId);
        mStorage = new PreferencesStorage(mPrefActivity, appWidgetId);
	}

	public void init() {}

	public int getAppWidgetId() {
		return mAppWidgetId;
	}

	public String getWidgetProvider() {
		return mWidgetProvider;
	}

	/**
	 * Save stays on WidgetPrefsActivity. It also stays on WidgetPrefsActivityHC when its
	 * ":android:show_fragment" extra is missing or empty. Any other activity, or an HC screen that
	 * names a fragment, loses Save.
	 */
	public boolean onCreateOptionsMenu(Menu menu, SherlockPreferenceActivity prefActivity) 
	{
		MenuInflater menuInflater = prefActivity.getSupportMenuInflater();
        menuInflater.inflate(R.menu.pref_menu, menu);

        boolean removeSave = false;
        
        if( prefActivity instanceof WidgetPrefsActivity )
        {
        }
        else 
        if( prefActivity instanceof WidgetPrefsActivityHC )
        {
        	String fragmentName = prefActivity.getIntent().getExtras().getString(":android:show_fragment");
        	if( fragmentName == null || fragmentName.equals(""))
        	{
        		//do nothing
        	} else {
                removeSave = true;        		
        	}
        }
        else {
            removeSave = true;
        }
        
        if( removeSave )
        {
            menu.removeItem(R.id.menu_save);
        }
        
		return true;
	}

	/**
	 * Preview opens the preview intent for this widget. Save updates the widget, returns OK with
	 * the id and finishes. Any other item returns false, leaving it to the caller.
	 */
	public boolean onOptionsItemSelected(MenuItem item, SherlockPreferenceActivity prefActivity) 
	{
	    boolean handled = false;
	    
		switch( item.getItemId() ) {
			case R.id.menu_preview:
			{
				prefActivity.startActivity(AppUtils.createPreviewIntent( prefActivity, mAppWidgetId ));
		    	handled = true;
			}
			break;
			
			case R.id.menu_save:
			{
		    	updateWidget( mPrefActivity );
		    	Intent resultValue = new Intent();
		    	resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		    	mPrefActivity.setResult( Activity.RESULT_OK, resultValue );
		    	mPrefActivity.finish();
		    	handled = true;
			}
			break;
		} 
		
		return handled;
	}

	/**
	 * An id other than the three DIALOG_* values gives null. Cancelling the init dialog finishes
	 * the activity; cancelling the wait dialog only closes it.
	 */
	public Dialog createDialog( final PreferenceActivity activity, int id) {
		switch( id )
		{
			case DIALOG_INIT:
				{
					ProgressDialog dialog;
					dialog = new ProgressDialog(activity);
					dialog.setCancelable(true);
					dialog.setMessage(activity.getResources().getString(R.string.loading_calendars_title));
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
						@Override 
						public void onCancel(DialogInterface dialog) { 
							// Stop the activity
							activity.finish(); 
						} 
					});			        
					return dialog;
				}
				
			case DIALOG_WAIT:
				{
					ProgressDialog dialog;
					dialog = new ProgressDialog(activity);
					dialog.setCancelable(true);
					dialog.setMessage(activity.getResources().getString(R.string.please_wait));
					return dialog;
				}			
			case DIALOG_SCROLLABLE:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getString(R.string.scrollable_warning))
					       .setPositiveButton(R.string.color_dialog_button_ok, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       });
					// Create the AlertDialog object and return it
					return builder.create();
				}
		}
		return null;
	}

	/**
	 * For an invalid id nothing happens; otherwise only this one widget is asked to update.
	 */
	public void updateWidget( PreferenceActivity prefActivity ) 
	{
		if( mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			int []wids = {mAppWidgetId};
			WidgetHelper.requestUpdate(prefActivity, wids, false, -1 );
		}
	}

	/**
	 * For the two launcher codes, a successful pick that has a component stores that component
	 * under the app's key templates. A cancel, or a result without a component, stores null. Any
	 * other code stores nothing, but the row refresh and the dialog dismissal below still run.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {

		if( CALENDAR_LAUNCHER_CHOOSER == requestCode ){
			if ( resultCode == Activity.RESULT_OK ) 
			{   
			    if( data != null  && data.getComponent() != null ) {
				    mStorage.updateApp( "calendar-application-%d", "launch-activity-%d", data.getComponent() );	
			    } else {
			    	mStorage.updateApp( "calendar-application-%d", "launch-activity-%d", null );
			    }
		    } else {
		    	mStorage.updateApp( "calendar-application-%d", "launch-activity-%d", null );
		    }
		} else
		if( TASKS_LAUNCHER_CHOOSER == requestCode ){
			if ( resultCode == Activity.RESULT_OK ) 
			{   
			    if( data != null  && data.getComponent() != null ) {
			    	mStorage.updateApp("tasks-app-%d", "tasks-launch-component-%d", data.getComponent());
			    } else {
			    	mStorage.updateApp("tasks-app-%d", "tasks-launch-component-%d", null);
			    }
		    } else {
		    	mStorage.updateApp("tasks-app-%d", "tasks-launch-component-%d", null);
		    }		    
		}
		// The pending row is set to what storage now holds, so a cancelled pick shows the stored
		// value rather than "custom". Any code other than the calendar one reads the tasks app.
		if (sLauncherRow != null) {
			sLauncherRow.setValue(mStorage.getApp(requestCode == CALENDAR_LAUNCHER_CHOOSER
					? PreferencesStorage.CALENDAR_APPLICATION : PreferencesStorage.TASKS_APPLICATION));
			sLauncherRow = null;
		}
		// dismissDialog swallows the IllegalArgumentException raised when the wait dialog was
		// never shown.
		dismissDialog(Config.DIALOG_WAIT);
	}

	protected Preference findPreference( String key ) {
		return ( mPrefFragment == null ) ? mPrefActivity.findPreference(key) : ((PreferenceFragment)mPrefFragment).findPreference(key); 
	}

	protected PreferenceScreen getPreferenceScreen() {
		return ( mPrefFragment == null ) ? mPrefActivity.getPreferenceScreen() : ((PreferenceFragment)mPrefFragment).getPreferenceScreen(); 
	}
	
	/**
	 * Takes the ids that were ticked in a choice dialog.
	 */
	protected interface IdsListener {
		void onIds(ArrayList<Integer> ids);
	}

	/**
	 * A dialog that ticks items, as many as wanted; OK hands the ids of the ticked ones over.
	 */
	protected void showChoiceDialog(int titleRes, final int[] ids, CharSequence[] names, final boolean[] checked,
			final IdsListener listener) {
		// checked is changed in place on every tick, so the caller's array changes even if the
		// dialog is dismissed without OK. It must be at least as long as ids, which is matched to
		// it by index.
		new AlertDialog.Builder(mPrefActivity)
			.setTitle(titleRes)
			.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			})
			.setPositiveButton(R.string.color_dialog_button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// For example, ids {4, 9, 12} with checked {true, false, true} gives [4, 12].
					ArrayList<Integer> selected = new ArrayList<Integer>();
					for (int i = 0; i < ids.length; i++) {
						if (checked[i]) {
							selected.add(ids[i]);
						}
					}
					listener.onIds(selected);
				}
			})
			.show();
	}

	/**
	 * When an app setting turns to "custom", lets the user pick the activity that a tap starts;
	 * onActivityResult stores it.
	 */
	protected Preference.OnPreferenceChangeListener createLauncherChooser(final int requestCode) {
		// Returning true accepts every new value, so "custom" is saved at once. The wait dialog
		// stays up until onActivityResult dismisses it.
		return new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (Preferences.APP_CUSTOM.equals(newValue)) {
					Intent launcher = new Intent(Intent.ACTION_MAIN);
					launcher.addCategory(Intent.CATEGORY_LAUNCHER);
					Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
					pick.putExtra(Intent.EXTRA_INTENT, launcher);
					showDialog(DIALOG_WAIT);
					// The cast needs the listener to be attached to a ListPreference; the row is
					// kept so onActivityResult can refresh it.
					sLauncherRow = (ListPreference) preference;
					mPrefActivity.startActivityForResult(pick, requestCode);
				}
				return true;
			}
		};
	}

	/**
	 * Gives the screen's preference of that key template the widget's own key.
	 */
	protected Preference bindWidgetKey(String prefNameFormat) {
		// The screen's key is the template itself, so lookups after this call must use the
		// per-widget name. The template must be on the screen, because the result is used with no
		// null check.
		Preference pref = findPreference(prefNameFormat);
		pref.setKey(getName(prefNameFormat));
		return pref;
	}

	protected String getName(String prefNameFormat) {
		return WidgetSharedPreferences.getName(prefNameFormat, mAppWidgetId);
	}

	public String getListName( String prefNamePrefix, int position ) 
	{
		return WidgetSharedPreferences.getListName(prefNamePrefix, position, mAppWidgetId);
	}
	
	/**
	 * Activity.showDialog throws IllegalArgumentException when no dialog is created for the id,
	 * for example createDialog's null; that case is ignored here.
	 */
	public void showDialog( int id ) {
		try 
		{
			mPrefActivity.showDialog(id);
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Dismissing an id that was never shown throws IllegalArgumentException, which is swallowed
	 * here in the same way.
	 */
	public void dismissDialog(int id) {
		try 
		{
			mPrefActivity.dismissDialog(id);
		} catch (IllegalArgumentException e) {}
	}

}
