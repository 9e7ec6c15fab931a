/*
 * Serves one cursor of agenda rows for each widget to the scrollable widget host. A query must
 * match data/<widgetId>. buildCursor then loads that widget's preferences, skin and events through
 * WidgetBuilder and EventsLoader, and writes one row per event in COLUMNS order. If there are no
 * events and the preference allows it, it writes a single "no events" row instead. Loaded state
 * lives in instance fields that only the synchronized buildCursor touches. insert, update and
 * delete change nothing and return 0 or null.
 */
package com.dortelin.calendar.scrollable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dortelin.calendar.R;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.EventsLoader;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.widget.EventViewBuilder;
import com.dortelin.calendar.widget.PendingIntentHelper;
import com.dortelin.calendar.widget.WidgetBuilder;

import java.util.ArrayList;
import java.util.List;

public class ScrollableDataProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dortelin.calendar.events.provider");
	public static final Uri DATA_URI = CONTENT_URI.buildUpon()
			.appendEncodedPath("data").build();

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("com.dortelin.calendar.events.provider", "data/*", 0);
	}

	/**
	 * Same order as ScrollableColumn, whose ordinals ScrollableIntents uses as cursor indices.
	 */
	private static final String[] COLUMNS = { "id", "when", "text", "times",
			"where" };

	private List events = new ArrayList();
	private boolean noEvents;
	private WidgetBuilder builder;
	private Context context;

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Does no setup; context and builder are set again on every query inside buildCursor.
	 */
	public boolean onCreate() {
		return false;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor matrixCursor = null;
		switch (URI_MATCHER.match(uri)) {
		case 0:
			List pathSegments = uri.getPathSegments();
			// The widget id is the last path segment. For example, .../data/42 gives 42. A segment
			// that is not a number throws NumberFormatException.
			int widgetId = Integer.parseInt((String) pathSegments.get(pathSegments
					.size() - 1));
			matrixCursor = buildCursor(widgetId);

			break;
		default:
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
		return matrixCursor;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Synchronized: the host may query for several widgets at once on its binder threads, and the
	 * fields hold one query's events.
	 */
	private synchronized MatrixCursor buildCursor(int widgetId) {
		// Fetched on each query, not in onCreate, so loadEvents and the row intents always have
		// it.
		context = getContext();
		loadEvents(widgetId);

		MatrixCursor matrixCursor = new MatrixCursor(COLUMNS);
		if (!noEvents) {
			EventViewBuilder skin = this.builder.getSkin();
			int size = this.events.size();
			for (int i = 0; i < size; i++) {
				AgendaEvent event = (AgendaEvent) this.events.get(i);

				CharSequence eventTitle = skin.getEventTitle(event, false);

				// Each row gets a fresh Intent, stored as a toUri string: fillIn keeps what is set.
				Intent intent = new Intent();
				PendingIntentHelper.fillTaskIntent(this.builder.getPreferences(),
						this.context, intent, event, skin.getTimeZoneId());

				// The id column holds the whole click intent as a toUri(0) string, because
				// ScrollableIntents names that column as the item's action URI.
				matrixCursor.addRow(new String[] { intent.toUri(0), event.renderedWhen,
						eventTitle.toString(), event.renderedTimes, event.renderedWhere });
			}
		} else {
			// The id is null, so the message row carries no click intent. The message sits in the
			// "when" column, and the other three columns are empty strings.
			matrixCursor.addRow(new CharSequence[] { null,
					this.context.getString(R.string.gadget_no_events), "", "", "" });
		}
		return matrixCursor;
	}

	private void loadEvents(int widgetId) {
		// A new builder is made per query so the preferences and skin belong to this widget;
		// buildCursor reads both right after this call.
		this.builder = new WidgetBuilder(this.context);
		this.builder.loadTimeZone().setAppWidgetId(widgetId).load()
				.initSkin();

		Preferences preferences = this.builder.getPreferences();

		EventsLoader loader = new EventsLoader(this.context, widgetId);
		List eventDetails = loader.loadEvents(preferences);

		// Reschedules this widget's next update from the loader's next update time on every query.
		WidgetHelper.scheduleUpdate(this.context, loader.getNextUpdateTime(), widgetId);

		EventViewBuilder skin = this.builder.getSkin();
		// Runs before buildCursor reads each event's rendered when, times and where fields.
		skin.updateEvents(preferences, eventDetails);

		this.events.clear();
		this.events = eventDetails;

		// When the list is empty and the message is turned off, buildCursor returns a cursor with
		// no rows.
		this.noEvents = ((eventDetails.size() == 0) && (preferences.showNoEventsMsg));
	}
}
