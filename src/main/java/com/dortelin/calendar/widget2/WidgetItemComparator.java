/*
 * Orders agenda items by ascending beginLocal for the mixed task and calendar list.
 */
package com.dortelin.calendar.widget2;

import java.util.Comparator;

class WidgetItemComparator implements Comparator {

	final EventsLoader loader;
	
	WidgetItemComparator(EventsLoader loader) {
		this.loader = loader;
	}
	
	public int compare(Object lhs, Object rhs) {
		return compareByBeginLocal((AgendaEvent)lhs,(AgendaEvent)rhs);
	}

	public int compareByBeginLocal(AgendaEvent lhs, AgendaEvent rhs) {
		// Explicit comparisons return -1, 0 or 1 without subtracting the long times, which could
		// overflow an int.
		if (lhs.beginLocal < rhs.beginLocal) {
			return -1;
		} else if (lhs.beginLocal == rhs.beginLocal) {
			return 0;
		}
		return 1;
	}
}
