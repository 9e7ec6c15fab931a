package com.dortelin.calendar.scrollable;

import android.content.Context;
import android.content.Intent;

import com.dortelin.calendar.R;
import com.dortelin.calendar.widget.ViewHolder;

public class ScrollableIntents {

	public static Intent createScrollIntent(Context context, int widgetId,
			int collectionViewId, int itemLayoutId, ViewHolder holder) {

		Intent updateIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
		updateIntent.putExtra("appWidgetId", widgetId);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", collectionViewId);

		// Marks the provider as queryable again, so the host may re-read the same URI rather than
		// needing a new start intent.
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",
				true);

		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_LAYOUT_ID",
				R.layout.listview);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_ID", itemLayoutId);
		putDataExtras(updateIntent, widgetId);
		putViewExtras(updateIntent, holder);
		updateIntent
				.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);

		return updateIntent;
	}

	public static void sendCloseBroadcast(Context context, int widgetId) {
		String dataUri = getDataUri(widgetId);

		Intent updateIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		updateIntent.putExtra("appWidgetId", widgetId);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", dataUri);

		context.sendBroadcast(updateIntent);
	}

	protected static String getDataUri(int widgetId) {
		return ScrollableDataProvider.DATA_URI.buildUpon()
				.appendEncodedPath(Integer.toString(widgetId)).toString();
	}

	protected static void putDataExtras(Intent updateIntent, int widgetId) {
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", getDataUri(widgetId));
		// With null projection, selection, arguments and sort order, the cursor comes back as the
		// provider builds it: all five columns in enum order, one row per event.
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String[]) null);
		updateIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	protected static void putViewExtras(Intent intent, ViewHolder holder) {
		// A null intent leaves nothing to fill, and the method returns without touching the
		// holder.
		if (intent != null) {
			// These are parallel arrays. Entry k describes the k-th shown view: which cursor
			// column feeds it, its view id, whether it is clickable and its default string. The id
			// column is not shown; it is given separately as the click URI index.
			int[] cursorIndices = new int[4];
			int[] viewTypes = new int[4];
			int[] viewIds = new int[4];
			boolean[] clickable = new boolean[4];
			int[] defaultResources = new int[4];

			// Column 0 holds the intent string written by the provider, so a row click fires that
			// event's intent.
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_ACTION_VIEW_URI_INDEX",
					ScrollableColumn.id.ordinal());

			// Each view takes its column through the enum ordinal, so reordering ScrollableColumn
			// or the provider's COLUMNS without the other breaks the mapping.
			cursorIndices[0] = ScrollableColumn.when.ordinal();
			viewTypes[0] = 100;
			viewIds[0] = holder.ids.when;
			clickable[0] = true;
			defaultResources[0] = R.string.empty;

			cursorIndices[1] = ScrollableColumn.text.ordinal();
			viewTypes[1] = 100;
			viewIds[1] = holder.ids.text;
			clickable[1] = true;
			defaultResources[1] = R.string.empty;

			cursorIndices[2] = ScrollableColumn.times.ordinal();
			viewTypes[2] = 100;
			viewIds[2] = holder.ids.times;
			clickable[2] = true;
			defaultResources[2] = R.string.empty;

			cursorIndices[3] = ScrollableColumn.where.ordinal();
			viewTypes[3] = 100;
			viewIds[3] = holder.ids.where;
			clickable[3] = true;
			defaultResources[3] = R.string.empty;

			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_IDS", viewIds);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_TYPES", viewTypes);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_CLICKABLE", clickable);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_CURSOR_INDICES", cursorIndices);
			intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DEFAULT_RESOURCES", defaultResources);
		}
	}
}
