/*
 * Sets up the task part of one widget's settings screen. It binds the task provider, task count
 * and task application preferences, and turns the task lists and task color entries into dialogs.
 * Task lists are loaded through TaskLoader from the provider stored when the entry is tapped,
 * checked when stored as selected, and saved for that same provider. The color dialog starts at
 * the stored color, with yellow as fallback, and saves the pick through saveHexColor.
 */
package com.dortelin.calendar.prefs.config;

import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.SparseArray;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.views.CalendarColorPickerDialog;
import com.dortelin.calendar.prefs.views.SeekBarPreference;
import com.dortelin.calendar.tasks.TaskListRecord;
import com.dortelin.calendar.tasks.TaskLoader;
import com.dortelin.calendar.util.AppUtils;

import java.util.ArrayList;

public class TasksConfig extends Config {
	private static final String PREF_TASK_LISTS = "task-lists";
	private static final String PREF_TASKS_COLOR = "tasks-color";

	public TasksConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();

		((ListPreference) bindWidgetKey(PreferencesStorage.TASKS_PROVIDER)).setValue(mStorage.getTasksProvider());
		((SeekBarPreference) bindWidgetKey(PreferencesStorage.MAX_NUMBER_OF_TASKS))
			.setValue(mStorage.getMaxTasksNumber(mWidgetProvider, mStorage.getSkinForDefault(mWidgetProvider)));

		ListPreference app = (ListPreference) bindWidgetKey(PreferencesStorage.TASKS_APPLICATION);
		app.setValue(mStorage.getApp(PreferencesStorage.TASKS_APPLICATION));
		app.setOnPreferenceChangeListener(createLauncherChooser(TASKS_LAUNCHER_CHOOSER));

		findPreference(PREF_TASK_LISTS).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showTaskLists();
				return true;
			}
		});

		findPreference(PREF_TASKS_COLOR).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int current = AppUtils.parseColorOrDefault(mStorage.getTasksColor(), Color.YELLOW);
				new CalendarColorPickerDialog(mPrefActivity, current, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = ((CalendarColorPickerDialog) dialog).getColor();
						// The alpha slider is never shown here, so the picked color is opaque.
						mStorage.saveHexColor(PreferencesStorage.TASKS_COLOR, color);
					}
				}).show();
				return true;
			}
		});
	}

	private void showTaskLists() {
		// The provider is captured so the save listener stores ids under the same provider the
		// lists were loaded from.
		final String provider = mStorage.getTasksProvider();
		// TaskLoader gives an empty list when the provider has no task lists, so the dialog then
		// has no items.
		ArrayList<TaskListRecord> lists = new TaskLoader(mPrefActivity, provider).loadTaskLists();
		SparseArray selected = mStorage.loadTaskListIds(lists);
		int[] ids = new int[lists.size()];
		CharSequence[] names = new CharSequence[lists.size()];
		boolean[] checked = new boolean[lists.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = lists.get(i).id;
			names[i] = lists.get(i).name;
			// A list is checked when the stored selection has an entry for its id.
			checked[i] = selected.get(ids[i]) != null;
		}
		showChoiceDialog(R.string.pref_task_lists, ids, names, checked, new IdsListener() {
			@Override
			public void onIds(ArrayList<Integer> ids) {
				mStorage.saveTaskListsIds(provider, ids);
			}
		});
	}
}
