/*
 * Reads tasks and task lists from the Gtask content provider. It reports that it uses task lists,
 * so TaskLoader loads the lists, applies the widget's selection, and filters tasks by the listId
 * that GtaskTaskCursor reads. Both queries log failures and return null, which callers treat as an
 * empty result. Taps on its tasks go through GtaskLauncher.
 */
package com.dortelin.calendar.tasks.gtask;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.tasks.TaskCursor;
import com.dortelin.calendar.tasks.TaskListCursor;
import com.dortelin.calendar.tasks.TaskSource;
import com.dortelin.calendar.util.AppUtils;

public class GtaskProvider implements TaskSource {


	protected static final Uri TASKLIST_URI = Uri.parse("content://org.dayup.gtask.data/tasklist");
	protected static final Uri TASKS_URI = Uri.parse("content://org.dayup.gtask.data/tasks");

	@Override
	public TaskListCursor queryTaskLists(ContentResolver resolver) {
		return queryTaskListCursor(resolver);
	}	

	@Override
	public TaskCursor queryTasks(ContentResolver resolver) {
		return queryTaskCursor(resolver);
	}
	
	/**
	 * The projection order fixes the columns that GtaskListCursor reads by index. Every exception
	 * is caught and turned into null after being logged.
	 */
	public GtaskListCursor queryTaskListCursor(ContentResolver resolver) {
		String[] ids = new String[] { "" };
		String[] projections = { "ID", "NAME" };
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					TASKLIST_URI, 
					projections, 
					null, 
					ids, 
					null);			
		} catch (IllegalArgumentException e) {
			AppUtils.logInfo("Failed to get provider at [" + TASKLIST_URI.toString() + "]: - " + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			AppUtils.logInfo("Failed to get provider at [" + TASKLIST_URI.toString() + "]: - " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return (cursor == null) ? null : new GtaskListCursor(cursor);
	}

	/**
	 * With a null projection, every provider column is returned. GtaskTaskCursor therefore depends
	 * on the provider's own column order. Rows come sorted by DUEDATE, and that order decides
	 * which tasks fit under TaskLoader's maximum.
	 */
	public GtaskTaskCursor queryTaskCursor(ContentResolver resolver) {
		Cursor cursor = null;

		String[] ids = new String[] { "-1", "" };
		try {
			cursor = resolver.query(
					TASKS_URI, 
					null,
					null, 
					ids, 
					"DUEDATE");			
		} catch (Exception e) {
			AppUtils.logInfo("Failed to get provider at [" + TASKLIST_URI.toString() + "]: " + e.getMessage());
			return null;
		} 
		return (cursor == null) ? null : new GtaskTaskCursor(cursor);
	}

	@Override
	public Uri getContentUri() {
		return TASKS_URI;
	}

	@Override
	public boolean usesTaskLists() {
		// Because this is true, TaskLoader shows no Gtask tasks until at least one list is
		// selected for the widget.
		return true;
	}
	
	@Override
	public String getProviderPackage() {
		return "org.dayup.gtask";
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return new GtaskLauncher();
	}
}
