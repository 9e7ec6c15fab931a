/*
 * Base for builders that show one row per event with no conflicts line. Row titles are forced onto
 * a single line, and the header separator takes its background from the user's color setting when
 * one is set.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.dortelin.calendar.prefs.Preferences;

import java.util.TimeZone;

public abstract class SingleLineEventViewBuilder extends EventViewBuilder {
	public SingleLineEventViewBuilder(Context context, TimeZone timeZone) {
		super(context, timeZone);
	}

	@Override
	public boolean supportsConflicts() {
		return false;
	}
    
	@Override
	protected void applyLayoutStyle(RemoteViews views, boolean hasWhere,
			boolean hasTimes, boolean hasConflicts) {
		// The where, times and conflicts flags are not used here; only the title view is
		// restricted, to one line.
		ViewHolder holder = getHolder();
		views.setInt(holder.ids.text, "setMaxLines", 1);
		views.setBoolean(holder.ids.text, "setSingleLine", true);
	}
	
	@Override
	protected void applyColors(int appWidgetId, Preferences prefs,
			RemoteViews mainView) {
		super.applyColors(appWidgetId, prefs, mainView);
		if (prefs.textColors.color.getInt() != null) {
			applyBackgroundColor(mainView, getHolder().ids.separator, prefs.textColors.color.getInt());
		}
	}	

}
