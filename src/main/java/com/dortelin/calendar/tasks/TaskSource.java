/*
 * Contract for a task content provider. TaskLoader checks usesTaskLists before it asks for lists.
 * A null from either query means no data, and TaskLoader treats that as an empty result.
 */
package com.dortelin.calendar.tasks;

import android.content.ContentResolver;

import com.dortelin.calendar.widget2.AgendaSource;

public interface TaskSource extends AgendaSource {

	public String getProviderPackage();
	
	public boolean usesTaskLists();

	public TaskCursor queryTasks(ContentResolver resolver);

	public TaskListCursor queryTaskLists(ContentResolver resolver);

}
