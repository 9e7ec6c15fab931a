/*
 * Supplies preview agenda rows by asking the activity's shared builder to build RemoteViews for
 * each event and inflating them into the list.
 */
package com.dortelin.calendar.prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dortelin.calendar.widget2.AgendaEvent;

import java.util.ArrayList;

class EventListAdapter  extends ArrayAdapter<AgendaEvent> {

	final PreviewActivity activity;
	public EventListAdapter(PreviewActivity activity, Context context, int textViewResourceId, ArrayList<AgendaEvent> objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AgendaEvent event = getItem(position);
		// A fresh view is inflated for every call; convertView is not reused.
		return activity.mBuilder.buildViewsFor(event).apply(activity.mContext, parent);
	}

}
