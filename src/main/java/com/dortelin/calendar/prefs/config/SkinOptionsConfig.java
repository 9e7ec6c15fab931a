/*
 * Sets up the skin options for one widget: it removes the scrollable option when
 * AppUtils.isPreHoneycomb is false, and for the two sensitive skins it disables the line color and
 * side width entries instead of wiring them. Otherwise the line color entry is rekeyed and opens a
 * color picker that saves a hex color, and the side width entry is rekeyed and seeded either from
 * storage or from the main layout's padding. The alternative layout entry opens a single-choice
 * dialog built from string arrays and stores the pick at once. init sets mInflater before
 * initSideWidth reads it.
 */
package com.dortelin.calendar.prefs.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.WidgetSharedPreferences.WidgetEditor;
import com.dortelin.calendar.prefs.views.CalendarColorPickerDialog;
import com.dortelin.calendar.prefs.views.SeekBarPreference;
import com.dortelin.calendar.util.AppUtils;

public class SkinOptionsConfig extends Config {
	private static final String PREF_ALT_LAYOUT = "alt-layout";
	/**
	 * Set in init and used only to inflate the main layout for its padding.
	 */
	private LayoutInflater mInflater; 

	public SkinOptionsConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();
		
		if (!AppUtils.isPreHoneycomb)
		{
			// The scroll option is looked up under the key that getName returns.
			CheckBoxPreference scrollPref = (CheckBoxPreference)findPreference(getName("use-scrollable-%d"));
			getPreferenceScreen().removePreference(scrollPref);		
		}
		
		
		mInflater = (LayoutInflater)mPrefActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
				
		String skin = mStorage.getSkin(mWidgetProvider);
		// Only these two skin values disable the line options; every other skin gets them wired
		// up.
		boolean lineColorUnsupported = "sensitive_multiple".equals(skin) || "sensitive".equals(skin);
			
		if (lineColorUnsupported)
		{
			// On this path both entries keep their template keys, so they are found by those keys.
			Preference pref = findPreference("line-color-%d");
		 	pref.setEnabled(false);
		 	SeekBarPreference seekPref = (SeekBarPreference)findPreference("date-side-width-%d");
		 	seekPref.setEnabled(false);
		}
		else
		{
			initLineColor();
			initSideWidth();
		}
		
		initAltLayouts();
	}

	private void initAltLayouts() {
		Preference pref = findPreference(PREF_ALT_LAYOUT);
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference p) {
				AlertDialog dialog = createAlternativeLayoutsDialog();
				dialog.show();
				return true;
			}
			
		});		
	}

    final AlertDialog createAlternativeLayoutsDialog() {
    	Resources res = mPrefActivity.getResources();
    	// Stays 0 when the stored layout matches no value from index 1 on, so the first row is
    	// checked by default.
    	int selected = 0;

    	String eventDate = res.getString(R.string.pref_font_size_eventdate);
    	String eventTime = res.getString(R.string.pref_font_size_eventtimes);
    	String eventTitle = res.getString(R.string.pref_font_size_eventtext);
    	String eventLocation = res.getString(R.string.pref_font_size_eventloc);
    	
		String name = res.getString(R.string.calendar_default_name);
    	
	    String[] listTitleArray = res.getStringArray(R.array.alt_layout_titles);
    	final String[] listValueArray = res.getStringArray(R.array.alt_layout_values);
    	String current = 
    			mStorage.getAltLayout();

    	// Row 0 always takes the default calendar name in place of its array title.
    	listTitleArray[0] = name;
    	
	    // listValueArray is indexed by title position, so it must be at least as long as the
	    // titles array; if the stored value equals listValueArray[2], row 2 is checked, and each
	    // row's #date#, #time#, #title# and #location# become the localized field names.
	    for (int i=1;i<listTitleArray.length;++i) {
	    	if (current.equals(listValueArray[i].toString())) {
	    		selected = i;
	    	}
    		String title = listTitleArray[i]
    				.toString()
    				.replace("#date#", eventDate)
    				.replace("#time#", eventTime)
    				.replace("#title#", eventTitle)
    				.replace("#location#", eventLocation);
    	        
    	    listTitleArray[i] =  title;
    	}		

    	ListArrayAdapter adapter = new ListArrayAdapter(mPrefActivity, listTitleArray, selected);
    	
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(mPrefActivity);
		builder.setTitle(R.string.pref_bg_dialog_title)
    	.setAdapter(adapter, new OnClickListener() {
			   // The tapped row's value is saved and committed at once, and the dialog closes with
			   // no confirm step.
			   public void onClick(DialogInterface dialog, int item) {
				   WidgetEditor edit = mStorage.editor();		
				   edit.putString("alt-layout-%d", listValueArray[item].toString()); 
				   edit.commit();		    		
				   dialog.dismiss();
			   }
    	});
		AlertDialog alertDialog = builder.create();    		
    	
    	
        return alertDialog;
    }    
    
    /**
     * Adapter that checks one preset row and sizes each row to its own text.
     */
    class ListArrayAdapter extends ArrayAdapter {
    	private int mDialogEntryIndex;

		public ListArrayAdapter(Context context,
				CharSequence[] strings, int dialogEntryIndex) {
			super(context, R.layout.alt_listview_row, android.R.id.text1, strings);
			mDialogEntryIndex = dialogEntryIndex;
		}

		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		CheckedTextView ctv = (CheckedTextView)super.getView(position, convertView, parent);
    		// Rows other than the stored index are explicitly unchecked, which matters when
    		// convertView is reused.
    		ctv.setChecked(mDialogEntryIndex==position);
    		String item = getItem(position).toString();
    		// Max lines equals the number of newline-separated parts, so a title of "Date\nTitle"
    		// shows two lines.
    		ctv.setMaxLines(item.split("\n").length);
			return ctv;
    	}
	};	    
    
	private void initSideWidth() {
		SeekBarPreference sidePref = (SeekBarPreference)findPreference("date-side-width-%d");
		// Rekeying to the name from getName makes the seek bar persist under that key instead of
		// the template key.
		sidePref.setKey(getName("date-side-width-%d"));
		int width = mStorage.getSideWidth(); 
		// WIDTH_UNDEFINED means no width is stored. The default is 120 minus the left padding of
		// R.id.data in the main layout, so a padding of 20 gives 100.
		if (width == PreferencesStorage.WIDTH_UNDEFINED)
		{
			// The main layout is inflated without a parent only to read the left padding of
			// R.id.data.
			View tmpView = mInflater.inflate(R.layout.main, null);
			View data = tmpView.findViewById(R.id.data);
			sidePref.setValue(120 - data.getPaddingLeft());
		}
		else
		{
			sidePref.setValue(width);
		}
	}

	private void initLineColor() {
		Preference addLineColor = findPreference("line-color-%d");
		// Final so that the click listener saves under the same rekeyed name.
		final String name = getName("line-color-%d");
		addLineColor.setKey(name);
		addLineColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker starts at the stored line color, with white passed as the fallback.
				int current = AppUtils.parseColorOrDefault(mStorage.getTextItemColor("line-color-%d"), Color.parseColor("white"));
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The cast holds because this listener is passed only to the
						// CalendarColorPickerDialog created below.
						CalendarColorPickerDialog d = (CalendarColorPickerDialog)dialog;						
						int color = d.getColor();
												
						mStorage.saveHexColor(name,  color);								
					}
				};

				CalendarColorPickerDialog dialog = new CalendarColorPickerDialog(mPrefActivity, current, listener);
				
				dialog.setAlphaSliderVisible(true);
				dialog.show();
				// The picker's listener saves the color itself, so the click is not reported as
				// consumed.
				return false;
			}
		});
		
	}

}
