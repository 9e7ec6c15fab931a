/*
 * Robolectric tests that drive the widget's settings screens through the real configure path, then
 * check that each saved value is what PreferencesStorage loads back for the same widget id. Each
 * test calls setUp first, which builds a Host on WidgetJobsTest's fixed clock, loads data rows and
 * places a 5x1 widget. open walks the chooser, the header list and a screen activity, and it
 * leaves screen and activity set for click, choose and slide. Those helpers act on the latest
 * dialog and call host.idle, so queued work finishes before the next step or assertion.
 */
package com.dortelin.calendar;

import static com.dortelin.calendar.WidgetJobsTest.CALENDARS;
import static com.dortelin.calendar.WidgetJobsTest.host;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dortelin.calendar.prefs.ActivityChooser;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.SkinOptionsActivity;
import com.dortelin.calendar.prefs.WidgetPrefsActivityHC;
import com.dortelin.calendar.services.UpdateService;
import com.dortelin.calendar.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * State shared by the helpers within one test: host and id come from setUp, and screen and
	 * activity come from open or slide. JUnit makes a new instance for each test, so none of this
	 * carries over between tests.
	 */
	Host host;
	int id;
	PreferenceScreen screen;
	Activity activity;

	/**
	 * The widget's configure step: ActivityChooser opens the headers, and a header its screen.
	 */
	PreferenceFragment open(int header) throws Exception {
		// Building the chooser from the configure intent starts the headers activity, and that
		// intent is then taken from the context's queue of started activities.
		Robolectric.buildActivity(ActivityChooser.class, AppUtils.createConfigureIntent(host.context, id)).setup();
		Intent headers = shadowOf(host.context).getNextStartedActivity();
		// The headers class is loaded by the name in the intent, so the test follows whichever
		// activity the chooser started.
		Activity headersActivity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(headers.getComponent().getClassName()).asSubclass(Activity.class), headers).setup().get();
		ListView list = headersActivity.findViewById(android.R.id.list);
		// header serves as the child index, the position and the id, so the row must already be a
		// laid-out child of the list; open(2) clicks the third row.
		list.performItemClick(list.getChildAt(header), header, header);
		Intent screenIntent = shadowOf(headersActivity).getNextStartedActivity();
		// The screen is built from the same class as the headers activity, using the intent that
		// the header click started.
		activity = Robolectric.buildActivity(headersActivity.getClass(), screenIntent).setup().get();
		// Takes the first attached fragment as the screen's preference fragment.
		Fragment fragment = activity.getFragmentManager().getFragments().get(0);
		screen = ((PreferenceFragment) fragment).getPreferenceScreen();
		return (PreferenceFragment) fragment;
	}

	/**
	 * Calls performClick(PreferenceScreen) by reflection, the same path a tap on the row takes, so
	 * it toggles a check box or opens that preference's dialog; the key is looked up in whatever
	 * screen holds at the time.
	 */
	void click(String key) {
		Preference preference = screen.findPreference(key);
		ReflectionHelpers.callInstanceMethod(preference, "performClick",
				ClassParameter.from(PreferenceScreen.class, screen));
		// Lets work posted by the click run before the caller's next step.
		host.idle();
	}

	/**
	 * Picks an item of the dialog that the last click opened, then OK where it has one.
	 */
	void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The shadow clicks the item by its position. A list that closes on a click leaves no
		// dialog showing, so OK is pressed only when the dialog is still up and has a positive
		// button.
		shadowOf(dialog).clickOnItem(item);
		if (dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		host.idle();
	}

	/**
	 * Moves the seek bar of the dialog that the preference opens, then OK.
	 */
	void slide(PreferenceScreen screen, String key, int value) {
		// Replaces the screen field so that click can find keys on screens that open did not set,
		// such as the skin options activity.
		this.screen = screen;
		click(key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first SeekBar anywhere in the dialog's view tree gets the value; slide(screen, key,
		// 4) sets progress 4 before OK.
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	/**
	 * Depth-first search in child order: returns the view itself when it matches, else the first
	 * match among its descendants, else null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Each call builds a new PreferencesStorage, so it reads whatever the settings have saved so
	 * far for this widget id.
	 */
	Preferences load() {
		return new PreferencesStorage(host.context, id).load();
	}

	void setUp(String data) throws Exception {
		host = host();
		host.loadData(data);
		id = host.placeWidget("5x1");
	}

	@Test
	public void calendarSettingsAreWhatTheWidgetLoads() throws Exception {
		// Header 2 holds the calendar settings, and item 1 of the provider list must be the entry
		// that is saved as none.
		setUp(CALENDARS);
		open(2);
		click("calendar-provider-" + id);
		choose(1);
		assertEquals("none", load().calProvider);

		click("calendars");
		// Clicking item 0 of the calendars dialog must leave only id 2 among the ids loaded
		// against the calendars the query returns.
		choose(0);
		PreferencesStorage storage = new PreferencesStorage(host.context, id);
		assertArrayEquals(new int[] { 2 }, storage.loadCalendarIds(new com.dortelin.calendar.widget.calendar.CalendarQuery()
				.queryCalendars(host.context.getContentResolver())));

		// One click on the check box row must leave oneDayOnly true.
		click("one-day-only-" + id);
		assertTrue(load().oneDayOnly);

		// a cancelled pick falls back to the default app, and the row says so
		click("calendar-application-" + id);
		choose(2);
		// The pick that choosing item 2 started is answered as cancelled through the activity's
		// shadow, which delivers it as an activity result.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("default", ((ListPreference) screen.findPreference("calendar-application-" + id)).getValue());

		click("calendar-application-" + id);
		choose(2);
		// Choosing item 2 again starts ACTION_PICK_ACTIVITY, and answering it with RESULT_OK and a
		// component must store calApp as custom with that component.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		ComponentName agenda = new ComponentName("org.example", "org.example.Agenda");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(agenda));
		Preferences prefs = load();
		assertEquals("custom", prefs.calApp);
		assertEquals(agenda, prefs.launchComponent);
	}

	@Test
	public void taskSettingsAreWhatTheWidgetLoads() throws Exception {
		// No data rows are needed, because only task preferences are checked.
		setUp("");
		open(3);
		click("tasks-provider-" + id);
		// Item 2 of the provider list, the due-all-day check box and a seek bar moved to 4 are all
		// checked against a single load below.
		choose(2);
		click("tasks-due-allday-" + id);
		slide(screen, "max-number-of-tasks-" + id, 4);
		Preferences prefs = load();
		assertEquals("astrid", prefs.tasksProvider);
		assertTrue(prefs.tasksDueAllDay);
		assertEquals(4, prefs.maxTasksNumber);
	}

	@Test
	public void appearanceSettingsAreWhatTheWidgetLoads() throws Exception {
		setUp("");
		// The skin is applied before open, so the appearance screen and its font dialog start from
		// that skin's values.
		host.applySettings(id, "skinName=sensitive");
		open(0);
		// font-eventdate has no widget id suffix, unlike the other keys used here.
		click("font-eventdate");
		Dialog font = ShadowDialog.getLatestDialog();
		// The font dialog must use the row's title as its own title.
		assertEquals(screen.findPreference("font-eventdate").getTitle(), shadowOf(font).getTitle());
		((CheckBox) font.findViewById(R.id.font_bold)).setChecked(true);
		// The dialog's own OK button saves the bold box, which is read back as FAKE_BOLD_TEXT_FLAG
		// in fontPaint.when.
		font.findViewById(R.id.font_btn_ok).performClick();
		click("month-name-" + id);
		choose(1);
		// One click on show-date must leave showDate false.
		click("show-date-" + id);
		Preferences prefs = load();
		assertEquals(Paint.FAKE_BOLD_TEXT_FLAG, (int) prefs.fontPaint.when);
		// the date keeps the sensitive skin's grey that the dialog started from
		assertEquals(PreferencesStorage.SENSE_TEXT_COLOR_WHEN, (int) prefs.textColors.when.getInt());
		assertEquals("separately", prefs.showMonthName);
		assertFalse(prefs.showDate);
	}

	@Test
	public void oneWidgetSizeAlwaysStaysEnabled() throws Exception {
		setUp("");
		open(1);
		// Clicks the row of every widget size once. The screen must refuse to turn off the last
		// enabled size and must show a toast instead.
		for (ComponentName provider : WidgetHelper.getProviders()) {
			click("provider-" + provider.getClassName());
		}
		PackageManager packages = host.context.getPackageManager();
		int enabled = 0;
		for (ComponentName provider : WidgetHelper.getProviders()) {
			// A component whose state was never set reports the default state, which is not
			// DISABLED, so it counts as enabled.
			if (packages.getComponentEnabledSetting(provider) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				enabled++;
			}
		}
		assertEquals(1, enabled);
		assertEquals(host.context.getString(R.string.widget_size_at_least_one), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skinOptionsSetTheDateSideWidth() throws Exception {
		setUp("");
		open(0);
		// The skin options activity is built directly, without an intent, and its preference
		// screen is handed to slide.
		SkinOptionsActivity options = Robolectric.buildActivity(SkinOptionsActivity.class).setup().get();
		slide(options.getPreferenceScreen(), "date-side-width-" + id, 80);
		// The value 80 set on the seek bar must come back unchanged as sideWidth.
		assertEquals(80, load().sideWidth);
	}

	@Test
	public void saveUpdatesTheWidgetAndReturnsItsId() throws Exception {
		setUp("");
		Robolectric.buildActivity(ActivityChooser.class, AppUtils.createConfigureIntent(host.context, id)).setup();
		Intent intent = shadowOf(host.context).getNextStartedActivity();
		// The intent the chooser started is used to build WidgetPrefsActivityHC directly, so the
		// save menu item can be clicked on it.
		Activity settings = Robolectric.buildActivity(WidgetPrefsActivityHC.class, intent).setup().get();
		// Save must finish with RESULT_OK and the widget id in EXTRA_APPWIDGET_ID, which is the
		// result a widget configure activity returns to the home screen, and it must start
		// UpdateService.
		shadowOf(settings).clickMenuItem(R.id.menu_save);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(UpdateService.class.getName(),
				shadowOf(host.context).getNextStartedService().getComponent().getClassName());

		// started with no extras at all, the chooser still opens the settings
		Robolectric.buildActivity(ActivityChooser.class, new Intent()).setup();
		assertEquals(WidgetPrefsActivityHC.class.getName(),
				shadowOf(host.context).getNextStartedActivity().getComponent().getClassName());
	}
}
