/*
 * Builds one widget's agenda list: tasks from the configured task provider first, then calendar
 * events appended unless the calendar provider is "none", then an optional sort by local start
 * time. It keeps the next update time reported by the calendar loader.
 */
package com.dortelin.calendar.widget2;

import android.content.Context;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.tasks.TaskLoader;
import com.dortelin.calendar.widget.calendar.TimeZoneLoader;

import java.util.ArrayList;
import java.util.Collections;

public class EventsLoader {
	private final int widgetId;
	private final Context context;
	/**
	 * Stays -1 until a calendar load returns at least one event; an empty load leaves the earlier
	 * value.
	 */
	private long lastUpdateTime = -1L;

	public EventsLoader(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
	}

	public ArrayList loadEvents(Preferences prefs) {
		
		PreferencesStorage prefStorage = new PreferencesStorage(context, widgetId);
		
		String tasksProvider = prefStorage.getTasksProvider();
		ArrayList<AgendaEvent> events;
		if (tasksProvider.equals("none")) {
			events = new ArrayList<AgendaEvent>();
		} else {
			events = loadTaskEvents(tasksProvider, prefs);
		}
		
		if (!prefStorage.getCalProvider().equals("none")) {
			events.addAll(loadCalendarEvents(prefs));
		}
		
		// Sorting happens only when tasksDueAllDay is set; otherwise tasks stay ahead of calendar
		// events. Collections.sort is stable, so items with equal beginLocal keep that tasks-first
		// order.
		if (prefs.tasksDueAllDay) {
			Collections.sort(events, new WidgetItemComparator(this));
		}
		
		return events;
	}

	public long getNextUpdateTime() {
		return lastUpdateTime;
	}

	private ArrayList loadCalendarEvents(Preferences prefs) {
		TimeZoneLoader tzLoader = new TimeZoneLoader(context, widgetId);
		ArrayList events = tzLoader.loadEvents(prefs);
		if (!events.isEmpty()) {
			lastUpdateTime = tzLoader.getNextUpdateTime();
		}
		return events;
	}
	
	private ArrayList loadTaskEvents(String tasksProvider, Preferences prefs) {
		TaskLoader tasksLoader = new TaskLoader(context, tasksProvider);
		return tasksLoader.loadTasks(widgetId, prefs);
	}
	
}
