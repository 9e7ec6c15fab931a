package com.dortelin.calendar.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each adapter intent to a new WidgetFactory built on the application context; the intent
 * carries the widget id.
 */
public class WidgetHCService extends RemoteViewsService {
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetFactory(getApplicationContext(), intent);
	}
}
