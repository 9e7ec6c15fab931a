/*
 * Keeps a color preference both as its string and as the Integer that AppUtils.parseColorOrNull
 * gives; a null string skips parsing and leaves both null.
 */
package com.dortelin.calendar.prefs;

import com.dortelin.calendar.util.AppUtils;

import java.io.Serializable;

public class PrefColor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mColorStr = null;
	private Integer mColorInt = null;

	public PrefColor(String color) {
		mColorStr = color;
		if( mColorStr != null ) {
			mColorInt = AppUtils.parseColorOrNull(mColorStr);
		}
	}

	public String getString() {
		return mColorStr;
	}

	public Integer getInt() {
		return mColorInt;
	}
}
