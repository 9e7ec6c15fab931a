/*
 * Loads tasks from one task provider so they can be shown as agenda entries. The provider id picks
 * a TaskSource once, and every query and launch builder goes through it. For providers with task
 * lists, loadTasks loads the lists, keeps the ones the widget's stored preferences select, and
 * drops tasks from any other list. Rows then pass the due-date filter, get the default colour and
 * timing, and stop at the configured maximum. Each cursor is closed on every path that opens it.
 */
package com.dortelin.calendar.tasks;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.widget2.AgendaSource;
import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.tasks.astrid.AstridProvider;
import com.dortelin.calendar.tasks.gtask.GtaskProvider;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.util.TimeUtils;

import java.util.ArrayList;

public class TaskLoader implements AgendaSource {

	private final TaskSource source;
	private final Context context;

	public TaskLoader(Context context, String id) {
		this.context = context;
		this.source = createSource(id);
	}
	
	public TaskSource getSource() {
		return source;
	}

	/**
	 * Only the exact id "astrid" gives the Astrid provider. Any other string, including an unknown
	 * one, falls back to the Gtask provider. A null id throws here.
	 */
	private TaskSource createSource(String id) {
		if (id.equals("astrid")) return new AstridProvider();
		return new GtaskProvider();
	}

	@Override
	public Uri getContentUri() {
		return source.getContentUri();
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return source.getIntentBuilder();
	}	

	public ArrayList<TaskListRecord> loadTaskLists() {
		ArrayList<TaskListRecord> result = new ArrayList<TaskListRecord>();
		if(!source.usesTaskLists()) {
			return result;
		}
		
		TaskListCursor cursor = source.queryTaskLists(context.getContentResolver());

		if (cursor == null) {
			return result;
		}

		// An empty or unreadable cursor is closed and gives an empty list. moveToPosition(-1) then
		// rewinds, so the moveToNext loop starts at the first row.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}

		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			TaskListRecord t = cursor.readRecord();
			result.add(t);
		} 
		cursor.close();
		
		return result;

	}

	public SparseArray<TaskListRecord> loadSelectedListIds(int appWidgetId) {
		SparseArray<TaskListRecord> result = null;
		// Returns null when the source has no task lists. loadTasks calls this only when lists are
		// in use, so it never sees that null.
		if(source.usesTaskLists()) {
			PreferencesStorage prefStorage;

			ArrayList<TaskListRecord> lists = loadTaskLists();
			prefStorage = new PreferencesStorage(context, appWidgetId);
			result = prefStorage.loadTaskListIds(lists);
		}
		return result;
	}

	
	public ArrayList<ListedTask> loadTasks(int appWidgetId,
			Preferences prefs) {
		ArrayList<ListedTask> result = new ArrayList<ListedTask>();
		boolean usesTaskLists = source.usesTaskLists();
		SparseArray<TaskListRecord> list = null;
		
		if(usesTaskLists) {
			list = loadSelectedListIds(appWidgetId);
			// If no list is selected for this widget, no tasks are shown at all, and the task
			// provider is not queried.
			if (list.size() == 0) {
				AppUtils.logDebug("No task list selected");
				return result;
			}			
		}
		
		int maxTasksNumber = prefs.maxTasksNumber;
		int defaultTaskColor = AppUtils.parseColorOrDefault(prefs.tasksColor,Color.YELLOW);
		
		TaskCursor cursor = source.queryTasks(context.getContentResolver());

		if (cursor == null)
			return result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}

		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			ListedTask t = cursor.readTask();
			
			// A task whose listId is missing from the selected lists is skipped. For example, with
			// lists 3 and 7 selected, a task with listId 5 is dropped.
			if (usesTaskLists && list.get(t.listId) == null) {
				continue;
			}

			// This filter runs before applyTaskDefaults, so it tests the provider's real due date
			// even when the defaults later clear the times.
			if (prefs.dueDateOnly && t.begin == 0)
				continue;

			applyTaskDefaults(t, defaultTaskColor, prefs.tasksDueAllDay);
			
			AppUtils.logDebug("Task: "+t.title+" Time: "+TimeUtils.formatTimeDiff(t.begin, System.currentTimeMillis()));
			
			result.add(t);
		
			// The counter counts only tasks that were added. With a maximum of 3, the loop stops
			// after the third accepted row. A maximum of 0 or below drops to -1 and lower, so it
			// does not reach zero for any realistic row count and every matching row is kept.
			if (--maxTasksNumber == 0) {
				break;
			}

		} 
		cursor.close();
		return result;
	}

	private void applyTaskDefaults(ListedTask t, int defaultTaskColor,
			boolean taskDueAllDay) {
		// When tasks are not shown with their due date, all four times are set to 0.
		// EventTextFormatter then returns no date text for them, because it returns null when
		// beginLocal is 0.
		if (!taskDueAllDay) {
			t.begin = 0;
			t.end = 0;
			t.beginLocal = 0;
			t.endLocal = 0;
		}
		t.color = defaultTaskColor;
	}

}
