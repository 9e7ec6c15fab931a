/*
 * Common contract for agenda backends: a content URI and a launch intent builder.
 */
package com.dortelin.calendar.widget2;

import android.net.Uri;

public interface AgendaSource {
	Uri getContentUri();
	LaunchIntentBuilder getIntentBuilder();
}
