/*
 * Forwards a widget's configuration launch to the settings screen that suits the platform.
 * Config.readWidgetId reads the widget id and also stores it statically. When the id is valid, an
 * OK result is set first. The original extras and action are then handed on, and this activity
 * finishes.
 */
package com.dortelin.calendar.prefs;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.dortelin.calendar.util.AppUtils;

public class ActivityChooser extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int appWidgetId = Config.readWidgetId(getIntent());
        if( appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID )
        {
	        Intent resultValue = new Intent();
	        resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
	        // The OK result carrying the widget id belongs to this activity, so the host gets it
	        // when finish runs, not from the settings screen that opens next.
	        setResult( RESULT_OK, resultValue );
	    } 

		Intent intent;
		if( AppUtils.isPreHoneycomb ) {
			intent = new Intent(this, WidgetPrefsActivity.class);
		} else {
			intent = new Intent(this, WidgetPrefsActivityHC.class);
		}
		intent.putExtras(getIntent());
		intent.setAction(getIntent().getAction());
		startActivity(intent);
		finish();
	}
}
