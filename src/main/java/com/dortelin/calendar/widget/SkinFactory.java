/*
 * Chooses the skin that renders the widget. An installed external skin package takes priority.
 * Otherwise the skin name picks a built-in skin, and unknown names fall back to MainSkin. Either
 * way, the skin is initialized before it is returned.
 */
package com.dortelin.calendar.widget;

import android.content.Context;

import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.util.AppUtils;

import java.util.TimeZone;

public class SkinFactory
{
	public static EventViewBuilder createSkin(Preferences preferences, Context context,
			TimeZone timeZone) {
		EventViewBuilder skin;

		// A skin package that is set but no longer installed falls back to the built-in skin name
		// instead of failing.
		if (preferences.skinPackage != null && AppUtils.isPackageInstalled(context, preferences.skinPackage))
		{
			skin = new ResourceSkin(preferences.skinPackage, context, timeZone);
			skin.initialize();
		} else {
			skin = createSkinByName(preferences.skinName, context, timeZone);
			skin.initialize();
		}
		return skin;
	}

	private static EventViewBuilder createSkinByName(String skinName,
			Context context, TimeZone timeZone) {
		// Names must match exactly. For example, "sensitive" gives SenseSkin, while an
		// unrecognised or misspelled name quietly gives MainSkin.
		if(skinName.equals("simi_multiple")) {
			return new MultipleSkin(context, timeZone);
		} else if(skinName.equals("sensitive_multiple")) {
			return new SenseMultipleSkin(context, timeZone);
		} else if(skinName.equals("sensitive")) {
			return new SenseSkin(context, timeZone);
		} else {
			return new MainSkin(context, timeZone);
		}  
	}
	
}
