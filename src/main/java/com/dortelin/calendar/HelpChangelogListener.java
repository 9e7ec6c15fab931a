/*
 * Shows the bundled changelog HTML asset in a WebView inside an alert dialog when the bound view
 * is clicked, using the HelpActivity's context for both.
 */
package com.dortelin.calendar;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

class HelpChangelogListener implements View.OnClickListener {

	final HelpActivity activity;
	
	HelpChangelogListener(HelpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		WebView wv = new WebView(activity.context);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setView(wv);
		builder.setTitle(R.string.changelog);
		
		// Password and form saving, JavaScript and zoom are all switched off for this local page
		// before it loads.
		WebSettings ws = wv.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(false);
		ws.setSupportZoom(false);

		wv.loadUrl("file:///android_asset/changelog.html");
		builder.create().show();
	}

}
