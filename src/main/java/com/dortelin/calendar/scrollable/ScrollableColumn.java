/*
 * Lists the provider's cursor columns; each constant's ordinal is that column's index in the
 * cursor.
 */
package com.dortelin.calendar.scrollable;

public enum ScrollableColumn {
	id, when, text, times, where
}
