package com.dortelin.calendar.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.TimeZone;

/**
 * Base for the built-in skins: all of them support conflicts and share the title line limits.
 */
public abstract class BaseSkin extends EventViewBuilder {

    public BaseSkin(Context c, TimeZone tz) {
        super(c, tz);
    }

    @Override
    public boolean supportsConflicts() {
        return true;
    }

    @Override
    protected void applyLayoutStyle(RemoteViews views, boolean hasWhere, boolean hasTimes,
    		boolean hasConflicts) {

        // With no where, times or conflicts line, the title has the row to itself and may use 3
        // lines instead of 2.
        if (!hasWhere && !hasTimes && !hasConflicts) {
            // extend title field when possible
            views.setInt(getHolder().ids.text, "setMaxLines", 3);
        }
        else {
            views.setInt(getHolder().ids.text, "setMaxLines", 2);
        }

        // allow the title to wrap over several lines
        views.setBoolean(getHolder().ids.text, "setSingleLine", false);
    }

}
