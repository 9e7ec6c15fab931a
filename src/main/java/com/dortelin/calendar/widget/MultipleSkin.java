/*
 * Skin on SingleLineEventViewBuilder that supplies the main_multiple header and multiple_row row
 * layouts. After the base side-width step, it hides the separator line when there is no event.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;

import java.util.TimeZone;

public class MultipleSkin extends SingleLineEventViewBuilder {

    public MultipleSkin(Context context, TimeZone tz) {
        super(context, tz);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.main_multiple;
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.multiple_row;
    }

    @Override
    protected void applySideWidth(boolean hasEvent, int sideWidth, RemoteViews views) {
        super.applySideWidth(hasEvent, sideWidth, views);
        // With an event, the separator stays as the base class left it.
        if (!hasEvent) {
            views.setViewVisibility(getHolder().ids.separator, View.GONE);
        }
    }

}
