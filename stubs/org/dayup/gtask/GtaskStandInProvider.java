package org.dayup.gtask;

import android.database.Cursor;
import android.net.Uri;

import standin.SqlStandInProvider;

/**
 * Stand-in for the GTasks app's provider (authority org.dayup.gtask.data): tasklist (ID, NAME)
 * and tasks (ID, TITLE, NOTES, DUEDATE, COMPLETED, LIST_ID). Every list and every task is
 * answered; the app's selection arguments name no column here.
 */
public class GtaskStandInProvider extends SqlStandInProvider {
	public static final String AUTHORITY = "org.dayup.gtask.data";

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE tasklist (ID INTEGER PRIMARY KEY, NAME TEXT)",
			"CREATE TABLE tasks (ID INTEGER PRIMARY KEY, TITLE TEXT, NOTES TEXT, DUEDATE INTEGER DEFAULT 0,"
					+ " COMPLETED INTEGER DEFAULT 0, LIST_ID INTEGER)"
		};
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, selection, null, sortOrder);
	}
}
