/*
 * Lists app widget ids in a simple one-line list, showing the label of each widget's provider as
 * looked up through AppWidgetManager.
 */
package com.dortelin.calendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WidgetInfoAdapter extends ArrayAdapter {

	private AppWidgetManager mAppWidgetManager;

	public WidgetInfoAdapter(Context context, List ids) {
		super(context, android.R.layout.simple_list_item_1, ids);
		mAppWidgetManager = AppWidgetManager.getInstance(context);
	}

	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row is reused; only a missing row is inflated, from the same platform layout
		// the adapter was built with.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(android.R.layout.simple_list_item_1, null);
		}

		// Items must be Integer widget ids; any other element type fails this cast.
		int appWidgetId = (Integer)getItem(position);
		AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);

		TextView textView = (TextView)v.findViewById(android.R.id.text1);
		textView.setText(info.label);

		return v;
	}
}
