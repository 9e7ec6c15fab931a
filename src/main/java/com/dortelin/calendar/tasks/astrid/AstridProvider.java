/*
 * Reads open Astrid tasks through Astrid's content provider and wraps them in AstridTaskCursor. It
 * does not use task lists, so TaskLoader never filters its tasks by list. Taps on its tasks go
 * through AstridLauncher.
 */
package com.dortelin.calendar.tasks.astrid;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dortelin.calendar.widget2.LaunchIntentBuilder;
import com.dortelin.calendar.tasks.TaskCursor;
import com.dortelin.calendar.tasks.TaskListCursor;
import com.dortelin.calendar.tasks.TaskSource;
import com.dortelin.calendar.util.AppUtils;

public class AstridProvider implements TaskSource {

	protected static final Uri TASKS_URI = Uri.parse("content://com.todoroo.astrid/tasks");
	/**
	 * The column order here is part of the contract with AstridTaskCursor, which reads by index: 0
	 * is the id, 1 the title and 2 the due date. Reordering these would silently swap the fields.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id",
		"title",
		"dueDate",
	};

	@Override
	public TaskListCursor queryTaskLists(ContentResolver resolver) {
		return queryTaskListCursor(resolver);
	}	

	@Override
	public TaskCursor queryTasks(ContentResolver resolver) {
		return queryTaskCursor(resolver);
	}

	/**
	 * Always null; TaskLoader checks usesTaskLists before calling this, and null yields an empty
	 * list anyway.
	 */
	public AstridEmptyListCursor queryTaskListCursor(ContentResolver resolver) {
		return null;
	}

	public AstridTaskCursor queryTaskCursor(ContentResolver resolver) {
		Cursor cursor = null;
		try {
			// Only rows that are neither completed nor deleted are returned, sorted by importance
			// in ascending order. TaskLoader keeps the first rows up to its maximum, so this order
			// decides which tasks survive the limit.
			cursor = resolver.query(
					TASKS_URI, 
					PROJECTION, 
					"completed = 0 AND deleted = 0", 
					null,
					"importance ASC");
		} catch (IllegalArgumentException e) {
			AppUtils.logError("Failed to get provider at [" + TASKS_URI.toString() + "]: " + e.getMessage());
			// A missing provider or an unsupported query is logged and turned into null, which
			// callers treat as no tasks. Other exceptions are not caught here.
			return null;
		} catch (UnsupportedOperationException e) {
			AppUtils.logError("Failed to get provider at [" + TASKS_URI.toString() + "]: " + e.getMessage());
			return null;
		}
		return (cursor == null) ? null : new AstridTaskCursor(cursor);
	}

	

	@Override
	public Uri getContentUri() {
		return TASKS_URI;
	}

	@Override
	public boolean usesTaskLists() {
		// Because this is false, TaskLoader never calls queryTaskLists for Astrid, and each task
		// keeps listId -1.
		return false;
	}

	@Override
	public String getProviderPackage() {
		return "com.timsu.astrid";
	}

	@Override
	public LaunchIntentBuilder getIntentBuilder() {
		return new AstridLauncher();
	}
	
}
