/*
 * Plain holder for one task list's numeric id and display name.
 */
package com.dortelin.calendar.tasks;

public class TaskListRecord
{
	public int id;
	public String name;
}
