package com.dortelin.calendar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tap target of the "none" launch mode: closes at once.
 */
public class DummyIntent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
