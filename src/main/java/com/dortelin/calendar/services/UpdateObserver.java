/*
 * Watches the content of one observer type. Each change is logged and triggers an update request
 * tagged with that type, passing null ids and false.
 */
package com.dortelin.calendar.services;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.util.AppUtils;

class UpdateObserver extends ContentObserver {
	final UpdateService service;
	private Context context;
	private int observerType;

	public UpdateObserver(UpdateService service, Handler handler,
			Context context, int observerType) {
		super(handler);
		this.service = service;
		this.context = context;
		this.observerType = observerType;
	}

	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		AppUtils.logDebug("Received content change");

		// The type passed in at registration tells WidgetHelper which provider changed.
		WidgetHelper.requestUpdate(this.context, null, false, this.observerType);
	}
}
