/*
 * Skin on SingleLineEventViewBuilder that supplies the sense_multiple header and
 * sense_multiple_row row layouts. Unlike MultipleSkin, it hides the separator line after the base
 * side-width step whether or not there is an event.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;

import java.util.TimeZone;

public class SenseMultipleSkin extends SingleLineEventViewBuilder {

    public SenseMultipleSkin(Context context, TimeZone tz) {
        super(context, tz);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.sense_multiple;
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.sense_multiple_row;
    }

    @Override
    protected void applySideWidth(boolean hasEvent, int sideWidth, RemoteViews views) {
        super.applySideWidth(hasEvent, sideWidth, views);
        views.setViewVisibility(getHolder().ids.separator, View.GONE);
    }

}
