/*
 * Lists the placed widgets, whose ids come from WidgetHelper.getWidgetIds, and opens the configure
 * screen of the widget on the tapped row.
 */
package com.dortelin.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.dortelin.calendar.util.AppUtils;

/**
 * Lists the placed widgets by their size; a pick opens that widget's settings.
 */
public class SettingsChoiceActivity extends SherlockListActivity {

	private IdList mIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_choice);
		mIds = new IdList(this, WidgetHelper.getWidgetIds(this));
		setListAdapter(new WidgetInfoAdapter(this, mIds));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position maps to an id through the same IdList that was handed to the adapter.
		startActivity(AppUtils.createConfigureIntent(this, mIds.getId(position)));
	}
}
