package com.dortelin.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The launcher screen: how to place the widget, the changelog, and the way to the settings of the
 * placed widgets.
 */
public class HelpActivity extends SherlockActivity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.help);

		findViewById(R.id.changelog_button).setOnClickListener(new HelpChangelogListener(this));
		findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SettingsChoiceActivity.class));
			}
		});
	}
}
