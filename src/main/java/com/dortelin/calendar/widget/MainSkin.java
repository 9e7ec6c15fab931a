/*
 * Skin built on BaseSkin's wrapping title rows, using the main header and main_row row layouts.
 * After the base steps it hides the separator line when there is no event. It paints the separator
 * with the configured text color when one is set.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.Preferences;

import java.util.TimeZone;

public class MainSkin extends BaseSkin {

    public MainSkin(Context context, TimeZone tz) {
        super(context, tz);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.main;
    }

    @Override
    protected void applySideWidth(boolean hasEvent, int sideWidth, RemoteViews views) {
        super.applySideWidth(hasEvent, sideWidth, views);
        if (!hasEvent)
            views.setViewVisibility(getHolder().ids.separator, View.GONE);
    }

    @Override
    protected void applyColors(int appWidgetId, Preferences p, RemoteViews views) {
        super.applyColors(appWidgetId, p, views);
        // Only a non-null configured color is passed on to the separator.
        if (p.textColors.color.getInt()!= null)
            applyBackgroundColor(views, getHolder().ids.separator, p.textColors.color.getInt());
    }


    @Override
    protected int getDefaultLayoutId() {
        return R.layout.main_row;
    }

}
