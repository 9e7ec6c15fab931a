/*
 * Fluent builder for one widget's RemoteViews. The call order matters: setAppWidgetId, then load
 * for preferences, and loadTimeZone, then initSkin, which needs both. Only after that can
 * buildViews or buildViewsFor run. buildViews renders the header and, on the path where tasksShown
 * is true, loads and fills the events inline while recording when the next update is due. Other
 * paths leave the rows to buildViewsFor.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.EventsLoader;
import com.dortelin.calendar.widget.calendar.TimeZoneLoader;
import com.dortelin.calendar.util.AppUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class WidgetBuilder
{
	private EventViewBuilder skin;
	private boolean tasksShown;
	private TimeZone timeZone;
	private Context context;
	private int rowLayoutId;
	private long nextUpdate;
	private int appWidgetId;
	private boolean skinChanged = false;
	private Preferences preferences;
	private boolean scrollableHack;
	
	public WidgetBuilder(Context context) {
		this.context = context;
	}

	public WidgetBuilder loadTimeZone() {
		timeZone = TimeZoneLoader.getTimeZone(context.getContentResolver());
		return this;
	}


	public EventViewBuilder getSkin() {
		return skin;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public WidgetBuilder setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
		// Clearing preferences here keeps one widget's settings from being used for another. load
		// must run again after the id changes.
		preferences = null;
		return this;
	}

	public WidgetBuilder load() {
		PreferencesStorage prefStorage = new PreferencesStorage(context, appWidgetId);
		preferences = prefStorage.load();
		// The skin-changed flag is read and then reset in storage, so isSkinChanged reports a
		// change for only one load.
		skinChanged = prefStorage.isSkinChanged();
		if (skinChanged) {
			prefStorage.setSkinChangedFlag(false);
		}
		scrollableHack = preferences.useScrollableHack;

		return this;
	}
	
	public WidgetBuilder initSkin() {
		skin = SkinFactory.createSkin(preferences, context, timeZone);
		rowLayoutId = skin.resolveLayoutId(skin.getLayoutRes(preferences.altLayout));
		return this;
	}

	/**
	 * This changes only the copy taken by load, so it must be called after load, which resets it
	 * from the preferences.
	 */
	public WidgetBuilder disableScrollableHack() {
		scrollableHack = false;
		return this;
	}

	public RemoteViews buildViews()
	{
		AppUtils.setWidgetId(appWidgetId);
		AppUtils.logDebug("Selected skin: " + preferences.skinName);
		
		RemoteViews views = skin.createHeaderView(preferences, appWidgetId);

		// When this is true, the events are rendered straight into the header's list and
		// nextUpdate is refreshed. When it is false, nextUpdate keeps its previous value, and rows
		// are built one at a time through buildViewsFor.
		tasksShown = (AppUtils.isPreHoneycomb && !scrollableHack) || skin.supportsConflicts() || (AppUtils.isPreHoneycomb && skin instanceof ResourceSkin);				
		AppUtils.logDebug("Selected skin: " + preferences.skinName);
		
		if (tasksShown) {
			views.removeAllViews(skin.getHolder().ids.eventsList);
			EventsLoader l = new EventsLoader(context, appWidgetId);
			ArrayList<AgendaEvent> events = l.loadEvents(preferences);
			skin.fillEvents(views, preferences, appWidgetId, events);
			nextUpdate = l.getNextUpdateTime();
		}
		return views;
	}

	
	/**
	 * A null event yields the "no events" row, honouring showNoEventsMsg. Any other event uses the
	 * row layout that initSkin resolved.
	 */
	public RemoteViews buildViewsFor(AgendaEvent event) {
		return (event == null) 
			? skin.createNoEventsView(preferences, preferences.showNoEventsMsg)
			: skin.createEventView(false, preferences, rowLayoutId, appWidgetId, event);
	}

	
	public boolean isTasksShown() {
		return tasksShown;
	}

	public int getRowLayoutId() {
		return rowLayoutId;
	}

	public long getNextUpdate() {
		return nextUpdate;
	}

	public boolean isSkinChanged() {
		return skinChanged;
	}


}
