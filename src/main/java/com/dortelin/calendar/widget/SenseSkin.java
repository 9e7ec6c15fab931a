/*
 * Skin on BaseSkin that uses the sense header and sense_row row layouts. Each filled row gets a
 * color bar, R.id.event_color, painted with the event's color. The bar is shown only when dates
 * are enabled and an event exists. Rows without an event also hide the conflicts view, and the
 * separator line is always hidden.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.widget2.AgendaEvent;

import java.util.TimeZone;

public class SenseSkin extends BaseSkin {

    public SenseSkin(Context context, TimeZone tz) {
        super(context, tz);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.sense;
    }

    @Override
    protected void fillEmptyRow(RemoteViews views, AgendaEvent event, Preferences p) {
        super.fillEmptyRow(views, event, p);
        ViewHolder holder = getHolder();
        if (event != null) {
            int color = event.color;
            AppUtils.logDebug("Calendar color is " + color);
            // Uses this app's fixed R.id.event_color rather than an id from the holder.
            this.applyBackgroundColor(views, R.id.event_color, color);
        } else {
            views.setViewVisibility(holder.ids.conflicts, View.GONE);
        }

        if (p.showDate && event != null) {
            views.setViewVisibility(R.id.event_color, View.VISIBLE);
        } else views.setViewVisibility(R.id.event_color, View.GONE);
    }


    @Override
    protected void applySideWidth(boolean hasEvent, int sideWidth, RemoteViews views) {
        super.applySideWidth(hasEvent, sideWidth, views);
        views.setViewVisibility(getHolder().ids.separator, View.GONE);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.sense_row;
    }

}
