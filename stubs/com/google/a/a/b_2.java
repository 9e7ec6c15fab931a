package com.google.a.a;

import android.util.Log;

/**
 * Stand-in for an obfuscated logging library that no registry serves: the logger, which writes
 * to android.util.Log.
 */
public class b_2 {
	private final String tag;

	b_2(String tag) {
		this.tag = tag;
	}

	public void a(a_2 level, String msg) {
		if (level == a_2.ERROR) {
			Log.e(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}
}
