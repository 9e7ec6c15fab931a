/*
 * A preference row that adds a banner ad to its usual view and starts loading it as soon as the
 * view is created. onCreateView casts the context to Activity and the created view to
 * LinearLayout, so it works only in an activity whose row layout has a LinearLayout root.
 */
package com.dortelin.calendar.prefs;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdPreference  extends Preference {

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);

		Activity activity = (Activity) getContext();
		AdView adView = new AdView(activity, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
		((LinearLayout)v).addView(adView);
		adView.loadAd(new AdRequest());
		
		return v;
	}
}
