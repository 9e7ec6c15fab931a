package com.todoroo.astrid;

import standin.SqlStandInProvider;

/**
 * Stand-in for the Astrid app's provider (authority com.todoroo.astrid): tasks with _id, title,
 * dueDate, importance, completed and deleted.
 */
public class AstridStandInProvider extends SqlStandInProvider {
	public static final String AUTHORITY = "com.todoroo.astrid";

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE tasks (_id INTEGER PRIMARY KEY, title TEXT, dueDate INTEGER DEFAULT 0,"
					+ " importance INTEGER DEFAULT 2, completed INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)"
		};
	}
}
