/*
 * Adds a properties URI with key and value columns to the AOSP source, so getPropertiesUri and
 * getPropertyColumns return values instead of the Google source's nulls.
 */
package com.dortelin.calendar.provider;

import android.net.Uri;

public class CalendarPropertiesSource extends AospCalendarSource {
	protected static final Uri propertiesUri = Uri.parse("content://com.android.calendar/properties");
	protected static final String[] propertyColumns = new String[] {
		"key",
		"value",
	};	

	public Uri getPropertiesUri() {
		return propertiesUri;
	}
	public String[] getPropertyColumns() {
		return propertyColumns;
	}	
}
