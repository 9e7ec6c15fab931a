/*
 * Maps source key strings to numeric type ids and creates the matching AgendaSource for each id.
 */
package com.dortelin.calendar.widget2;

import com.dortelin.calendar.tasks.astrid.AstridProvider;
import com.dortelin.calendar.tasks.gtask.GtaskProvider;
import com.dortelin.calendar.widget.calendar.CalendarQuery;

import java.util.HashMap;
import java.util.Map;

public final class ProviderRegistry {
	public static final Map typeIds = createTypeIds();
	
	private static Map createTypeIds() {
		Map map = new HashMap(3);
		map.put("google", 0);
		map.put("gtasks", 1);
		map.put("astrid", 2);
		return map;
	}

	public static AgendaSource createSource(int type) {
		// Ids 0, 1 and 2 match the values in typeIds; any other id throws
		// IllegalArgumentException.
		switch (type) {
		case 0:
			return new CalendarQuery();
		case 1:
			return new GtaskProvider();
		case 2:
			return new AstridProvider();
		default:
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}
}
