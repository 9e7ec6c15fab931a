/*
 * Supplies rows to a widget's collection view. onDataSetChanged reloads the widget's preferences,
 * skin and events, and reschedules its next update. getCount and getViewAt then render one row per
 * event, or a single placeholder row built from null when the list is empty. Each event row gets a
 * fill-in intent that wraps the event's task intent under the extra "intent". That intent merges
 * into the template set in UpdateService.setupRemoteViews.
 */
package com.dortelin.calendar.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.EventsLoader;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.widget.EventViewBuilder;
import com.dortelin.calendar.widget.PendingIntentHelper;
import com.dortelin.calendar.widget.ViewHolder;
import com.dortelin.calendar.widget.WidgetBuilder;

import java.util.ArrayList;
import java.util.List;

class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {

	private boolean empty;
	private WidgetBuilder helper;
	private Context context;
	private List items = new ArrayList();
	private int appWidgetId;

	public WidgetFactory(Context context, Intent intent) {
		this.context = context;
		// Without the extra, the widget id is INVALID_APPWIDGET_ID.
		this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		this.helper = new WidgetBuilder(this.context);
		this.helper.loadTimeZone().setAppWidgetId(this.appWidgetId);
	}

	public int getCount() {
		// An empty list still reports one row, the placeholder, whatever the no-events preference
		// says.
		return this.empty ? 1 : this.items.size();
	}

	public long getItemId(int position) {
		// The position is used as the id, matching hasStableIds returning false.
		return position;
	}

	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	public RemoteViews getViewAt(int position) {
		RemoteViews rv;
		if (this.empty) {
			rv = this.helper.buildViewsFor(null);
		} else {
			AgendaEvent event;
			try {
				event = (AgendaEvent) this.items.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
			rv = this.helper.buildViewsFor(event);

			Intent i = new Intent();

			PendingIntentHelper.fillTaskIntent(this.helper.getPreferences(),
					this.context, i, event, this.helper.getSkin()
							.getTimeZoneId());

			Intent intent = new Intent();
			intent.putExtra("intent", i);

			ViewHolder holder = this.helper.getSkin().getHolder();
			// Only the text, when and times views get the click; the where view does not.
			rv.setOnClickFillInIntent(holder.ids.text, intent);
			rv.setOnClickFillInIntent(holder.ids.when, intent);
			rv.setOnClickFillInIntent(holder.ids.times, intent);
		}

		return rv;
	}

	public int getViewTypeCount() {
		return 10;
	}

	public boolean hasStableIds() {
		return false;
	}

	public void onCreate() {
	}

	public void onDataSetChanged() {
		// The constructor only sets the time zone and widget id. Preferences and skin are loaded
		// here on every data change, before getViewAt uses them.
		this.helper.load().initSkin();
		Preferences preferences = this.helper.getPreferences();

		EventsLoader loader = new EventsLoader(this.context, this.appWidgetId);
		List eventDetails = loader.loadEvents(preferences);

		WidgetHelper.scheduleUpdate(this.context, loader.getNextUpdateTime(),
				this.appWidgetId);

		EventViewBuilder skin = this.helper.getSkin();
		skin.updateEvents(preferences, eventDetails);

		this.items = eventDetails;

		this.empty = (eventDetails.size() == 0);
	}

	public void onDestroy() {
	}
}
