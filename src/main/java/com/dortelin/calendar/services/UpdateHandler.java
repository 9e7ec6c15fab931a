/*
 * Main-thread handler: message code 0 makes the service re-register its content observers; any
 * other code is ignored.
 */
package com.dortelin.calendar.services;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService service) {
		this.service = service;
	}

	public void handleMessage(Message message) {
		if (message.what == 0)
			this.service.registerObservers();
	}
}
