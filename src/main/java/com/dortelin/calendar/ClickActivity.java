package com.dortelin.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortelin.calendar.util.AppUtils;

/**
 * Target of the list rows' click template: starts the row's intent, carried in the "intent"
 * extra, and closes.
 */
public class ClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent().getParcelableExtra("intent");
		AppUtils.startActivitySafely(this, intent);
		finish();
	}
}
