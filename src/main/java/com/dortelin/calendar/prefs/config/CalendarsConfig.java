/*
 * Sets up the calendar part of one widget's settings screen. It binds the provider, lookup span
 * and event count preferences to stored values. It adds the calendar apps found installed to the
 * application list, and opens a multi-choice dialog of the phone's calendars. That dialog reads
 * calendars through CalendarQuery, checks the ones stored as selected, and saves the picked ids
 * through mStorage. The lookup span and event count defaults come from the widget's provider, and
 * the count's default also depends on the skin.
 */
package com.dortelin.calendar.prefs.config;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.SparseArray;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.views.SeekBarPreference;
import com.dortelin.calendar.provider.CalendarApp;
import com.dortelin.calendar.provider.CalendarCursor;
import com.dortelin.calendar.widget.calendar.CalendarInfo;
import com.dortelin.calendar.widget.calendar.CalendarQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CalendarsConfig extends Config {
	private static final String PREF_CALENDARS = "calendars";

	public CalendarsConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();

		((ListPreference) bindWidgetKey(PreferencesStorage.CAL_PROVIDER)).setValue(mStorage.getCalProvider());
		((ListPreference) bindWidgetKey(PreferencesStorage.LOOKUP_MILLIS))
			.setValue(String.valueOf(mStorage.getSearchDuration(mWidgetProvider)));
		((SeekBarPreference) bindWidgetKey(PreferencesStorage.MAX_NUMBER_OF_EVENTS))
			.setValue(mStorage.getMaxEventsNumber(mWidgetProvider, mStorage.getSkinForDefault(mWidgetProvider)));
		// Both defaults depend on the widget's size, so the stored or default value is shown.
		((CheckBoxPreference) findPreference(getName(PreferencesStorage.CHK_HIDE_TODAY_ALL_DAY)))
			.setChecked(mStorage.isHideTodayAllDay(mWidgetProvider));
		((CheckBoxPreference) findPreference(getName(PreferencesStorage.CHK_DISMISS_ON_END)))
			.setChecked(mStorage.isDismissAtEnd(mWidgetProvider));

		initCalendarApp();

		findPreference(PREF_CALENDARS).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCalendars();
				return true;
			}
		});
	}

	/**
	 * Default, none and custom come from the screen; the calendar apps found on the phone follow.
	 */
	private void initCalendarApp() {
		ListPreference app = (ListPreference) bindWidgetKey(PreferencesStorage.CALENDAR_APPLICATION);
		// The entries are copied into ArrayLists because Arrays.asList gives a fixed-size list,
		// which could not take the installed apps.
		List<CharSequence> entries = new ArrayList<CharSequence>(Arrays.asList(app.getEntries()));
		List<CharSequence> values = new ArrayList<CharSequence>(Arrays.asList(app.getEntryValues()));
		HashMap<String, CalendarApp> installed = CalendarApp.getInstalledApps(mPrefActivity);
		// HashMap order is unspecified, so the installed apps may follow the fixed entries in any
		// order.
		for (String key : installed.keySet()) {
			entries.add(mPrefActivity.getString(installed.get(key).getNameRes()));
			values.add(key);
		}
		app.setEntries(entries.toArray(new CharSequence[entries.size()]));
		app.setEntryValues(values.toArray(new CharSequence[values.size()]));
		app.setValue(mStorage.getApp(PreferencesStorage.CALENDAR_APPLICATION));
		app.setOnPreferenceChangeListener(createLauncherChooser(CALENDAR_LAUNCHER_CHOOSER));
	}

	private void showCalendars() {
		// DIALOG_INIT shows while the calendars are read and is dismissed before the choice dialog
		// opens.
		showDialog(DIALOG_INIT);
		CalendarQuery query = new CalendarQuery();
		CalendarCursor cursor = query.queryCalendars(mResolver);
		// Both reads use the same cursor before it is closed; a null cursor reaches them as well,
		// and the code below copes with a null result from either.
		int[] selected = mStorage.loadCalendarIds(cursor);
		SparseArray<CalendarInfo> calendars = query.toSparseArray(cursor);
		if (cursor != null) {
			cursor.close();
		}
		dismissDialog(DIALOG_INIT);

		List<Integer> selectedIds = new ArrayList<Integer>();
		if (selected != null) {
			for (int id : selected) {
				selectedIds.add(id);
			}
		}
		// With no calendars, the dialog gets empty arrays.
		int count = (calendars == null) ? 0 : calendars.size();
		int[] ids = new int[count];
		CharSequence[] names = new CharSequence[count];
		boolean[] checked = new boolean[count];
		for (int i = 0; i < count; i++) {
			// SparseArray keys come in ascending order, so calendars are listed by id. contains
			// boxes ids[i], and Integer equality compares by value.
			ids[i] = calendars.keyAt(i);
			names[i] = calendars.valueAt(i).displayName;
			checked[i] = selectedIds.contains(ids[i]);
		}
		showChoiceDialog(R.string.pref_calendars, ids, names, checked, new IdsListener() {
			@Override
			public void onIds(ArrayList<Integer> ids) {
				mStorage.saveCalendarIds(ids);
			}
		});
	}
}
