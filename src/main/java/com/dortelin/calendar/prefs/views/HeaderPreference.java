/*
 * Preference row drawn with a custom header layout that shows an optional icon and, when clicked,
 * opens the app component named by its android:fragment attribute.
 */
package com.dortelin.calendar.prefs.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dortelin.calendar.R;

public class HeaderPreference extends Preference {
    private final static String androidns="http://schemas.android.com/apk/res/android";

    private int mIconResId;
    private Drawable mIcon;

    public HeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:icon as a resource id; 0 means no icon.
        mIconResId = attrs.getAttributeResourceValue(androidns, "icon", 0);

        String fragment = attrs.getAttributeValue(androidns, "fragment");

        setLayoutResource(R.layout.header_preference);

        Intent i = new Intent();
        // The fragment value is used as a class name inside this app's own package.
        i.setComponent(new ComponentName(context.getPackageName(), fragment));

        setIntent(i);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = ((ImageView) view.findViewById(android.R.id.icon));
        if (imageView != null) {
            if (mIconResId != 0) {
                // The drawable is loaded once and cached for later bindings.
                if(mIcon == null) {
                    mIcon = getContext().getResources().getDrawable(mIconResId);
                }
                if (mIcon != null) {
                    imageView.setImageDrawable(mIcon);
                }
            }
            // The icon view is hidden when there is no icon resource.
            imageView.setVisibility(mIcon != null ? View.VISIBLE : View.GONE);
        }
    }

}
