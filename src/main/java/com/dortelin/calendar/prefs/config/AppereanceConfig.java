/*
 * Wires the appearance part of one widget's settings screen. It binds the month name, business
 * date style and week number shift preferences to their stored values. It turns the background
 * entry and each text element's entry into dialogs. The background dialog edits color and alpha
 * together. The font dialog gets per-element keys built from the element name, filled with the
 * widget id through getName, and starts from the current values in mStorage.
 */
package com.dortelin.calendar.prefs.config;

import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.views.CalendarColorPickerDialog;
import com.dortelin.calendar.prefs.views.FontDialog;
import com.dortelin.calendar.prefs.views.SeekBarPreference;
import com.dortelin.calendar.util.AppUtils;

public class AppereanceConfig extends Config {
	private static final String PREF_BACKGROUND = "background";
	/**
	 * Each text element's preference is "font-" and its name in the stored keys; "today-" names
	 * the look of today's events.
	 */
	private static final String PREF_FONT_PREFIX = "font-";
	/**
	 * Each name needs a preference keyed PREF_FONT_PREFIX plus the name on the screen, because
	 * init sets a listener on findPreference's result with no null check.
	 */
	private static final String[] FONT_ELEMENTS = {
		"date", "weekday", "eventtext", "eventdate", "eventtimes", "eventloc", "eventconflict",
		"today-eventtext", "today-eventdate", "today-eventtimes", "today-eventloc"
	};

	public AppereanceConfig(PreferenceActivity activity, Object prefFragment, int widgetId) {
			super(activity, prefFragment, widgetId);
	}

	@Override
	public void init() {
		super.init();

		((ListPreference) bindWidgetKey(PreferencesStorage.MONTH_NAME)).setValue(mStorage.getShowMonthName());
		((ListPreference) bindWidgetKey(PreferencesStorage.BUSINESS_DATE_STYLE)).setValue(mStorage.getBusinessDaysLeft());
		((SeekBarPreference) bindWidgetKey(PreferencesStorage.WEEK_NUM_SHIFT)).setValue(mStorage.getWeekNumberShift());

		findPreference(PREF_BACKGROUND).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showBackgroundDialog();
				return true;
			}
		});

		// element is final, so each listener keeps its own name; for example, the entry
		// font-eventloc opens the dialog for eventloc.
		for (final String element : FONT_ELEMENTS) {
			findPreference(PREF_FONT_PREFIX + element).setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showFontDialog(element);
					return true;
				}
			});
		}
	}

	private void showBackgroundDialog() {
		// Color and alpha are stored apart; this joins the stored alpha with the stored color's
		// RGB, with Color.BLACK as the fallback color, so the picker opens on the current look.
		int color = AppUtils.parseColorOrDefault(mStorage.getBackgroundColor(), Color.BLACK);
		int current = Color.argb(mStorage.getBackgroundAlpha(), Color.red(color), Color.green(color), Color.blue(color));
		CalendarColorPickerDialog dialog = new CalendarColorPickerDialog(mPrefActivity, current,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = ((CalendarColorPickerDialog) dialog).getColor();
						// The alpha is read back out of the picked color, so saveBackground gets
						// both parts separately.
						mStorage.saveBackground(color, Color.alpha(color));
					}
				});
		// Without this the alpha slider stays hidden and getColor returns opaque colors.
		dialog.setAlphaSliderVisible(true);
		dialog.show();
	}

	/**
	 * Today's elements can't be hidden on their own; every event element except the conflicts line
	 * can take the calendar's color. Without a stored color the dialog starts at the widget's
	 * default: grey for the event date on the sensitive skin, white otherwise.
	 */
	private void showFontDialog(String element) {
		boolean today = element.startsWith("today-");
		String prefix = today ? "today-" : "";
		// For example, today-eventloc gives the prefix today- and the item eventloc; date gives an
		// empty prefix and the item date.
		String item = today ? element.substring(prefix.length()) : element;

		// The %d stays in the key: getName fills it with the widget id for the dialog, while
		// mStorage reads with the unfilled template. For example, today-eventdate gives
		// today-text-color-eventdate-%d.
		String colorKey = prefix + "text-color-" + item + "-%d";
		String sizeKey = prefix + "font-size-" + item + "-%d";
		String paintKey = prefix + "font-paint-" + item + "-%d";
		FontDialog dialog = new FontDialog(mPrefActivity);
		dialog.setTitle(findPreference(PREF_FONT_PREFIX + element).getTitle());
		dialog.setColorKey(getName(colorKey));
		boolean senseDate = item.equals("eventdate")
				&& "sensitive".equals(mStorage.getSkinForDefault(mWidgetProvider));
		dialog.setColorValue(AppUtils.parseColorOrDefault(mStorage.getTextItemColor(colorKey),
				senseDate ? PreferencesStorage.SENSE_TEXT_COLOR_WHEN : Color.WHITE));
		dialog.setSizeKey(getName(sizeKey));
		dialog.setSizeValue(mStorage.getFontSize(sizeKey));
		dialog.setPaintKey(getName(paintKey));
		dialog.setPaintValue(mStorage.getFontPaint(paintKey));
		if (!today) {
			String hideKey = "hide-text-" + item + "-%d";
			dialog.setHideKey(getName(hideKey));
			dialog.setHideValue(mStorage.isTextHidden(hideKey));
		}
		// This matches eventtext, eventdate, eventtimes and eventloc, but not date or weekday.
		if (item.startsWith("event") && !item.equals("eventconflict")) {
			String calendarColorKey = prefix + "text-cal-color-" + item + "-%d";
			dialog.setCalendarColorKey(getName(calendarColorKey));
			dialog.setCalendarColorValue(mStorage.isTextCalendarColor(calendarColorKey));
		}
		dialog.show();
	}
}
