/*
 * Builds the widget preview on a background thread and places it in the preview activity's
 * container. doInBackground sets up the activity's shared builder for the given widget id and
 * builds the RemoteViews. When tasks are not shown, it also loads agenda events into a new adapter
 * and passes them to the skin. It records that choice in the activity's mAttachAdapter.
 * onPostExecute then stops the loader animation, replaces the container's contents with the
 * inflated view and, if flagged, attaches the adapter to the events list.
 */
package com.dortelin.calendar.prefs;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.widget2.EventsLoader;

import java.util.ArrayList;

class CreateViewTask extends AsyncTask<Integer, Object, View> {

	final PreviewActivity activity;
	CreateViewTask(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected View doInBackground(Integer... params) {
		// The caller passes exactly one Integer, the widget id.
		int appWidgetId = params[0];
        RemoteViews views = activity.mBuilder.setAppWidgetId(appWidgetId)
        		.load()
        		.initSkin()
        		.disableScrollableHack()
        		.buildViews();
        
        // Shared with onPostExecute, which reads it on the UI thread after this method returns.
        activity.mAttachAdapter = activity.mBuilder.isTasksShown() == false;
        if (activity.mAttachAdapter) {
        	EventsLoader loader = new EventsLoader(activity.mContext, appWidgetId);
			ArrayList<AgendaEvent> events = loader.loadEvents(activity.mBuilder.getPreferences());
			activity.mAdapter = new EventListAdapter(activity, activity.mContext, activity.mBuilder.getRowLayoutId(), events);
			activity.mBuilder.getSkin().updateEvents(activity.mBuilder.getPreferences(),events);
		}

		// Inflates the RemoteViews into a detached View tree that onPostExecute adds to the
		// container.
		return views.apply(activity.mContext, null);
	}

	@Override
	protected void onPostExecute(View result) {
		activity.mLoaderView.clearAnimation();
		// Nulling this tells onBackPressed there is no running animation left to clear.
		activity.mLoaderView = null;

		if(activity.mContainer.getChildCount() > 0) {
			activity.mContainer.removeAllViews();
		}
        if (activity.mAttachAdapter) {
        	// The list is found by the id held in the skin's holder; that view must exist in the
        	// built layout or the cast target is null.
        	ListView list = (ListView)result.findViewById(activity.mBuilder.getSkin().getHolder().ids.eventsList);
        	list.setAdapter(activity.mAdapter);
        }

		activity.mContainer.addView(result, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		activity.mContainer.requestLayout();
	}
}
