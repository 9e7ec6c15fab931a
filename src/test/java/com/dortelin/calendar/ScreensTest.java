/*
 * Drives the app's screens under Robolectric: help, the widget choice list, the skin chooser,
 * donate, preview and the backup restore screen. Each test checks what a screen shows and which
 * activity, dialog, stored setting or toast follows a click. start records the widget id in
 * Config, builds the activity with the same id as an intent extra, and then lets background work
 * settle. texts collects every visible text of an activity's window, in layout order.
 */
package com.dortelin.calendar;

import static com.dortelin.calendar.WidgetJobsTest.CALENDARS;
import static com.dortelin.calendar.WidgetJobsTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelin.calendar.prefs.ActivityChooser;
import com.dortelin.calendar.prefs.Config;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.prefs.PreviewActivity;
import com.dortelin.calendar.prefs.SkinChooserActivity;
import com.dortelin.calendar.prefs.SkinOptionsActivity;
import com.dortelin.calendar.prefs.WidgetPrefsActivity;
import com.dortelin.calendar.vending.DonateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Config's static id is set first, so it is in place when setup() takes the activity through
	 * create, start and resume. settle then lets loaders and background tasks post their results.
	 */
	static <T extends Activity> T start(Host host, Class<T> screen, int id) throws Exception {
		Config.setStaticAppWidgetId(id);
		Intent intent = new Intent(host.context, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		host.settle();
		return activity;
	}

	static List<String> texts(Activity activity) {
		return Host.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void helpShowsTheChangelogAndLeadsToTheWidgetChoice() throws Exception {
		Host host = host();
		// Screens that are not tied to a widget are started with id 0.
		HelpActivity help = start(host, HelpActivity.class, 0);
		assertTrue(texts(help).contains(help.getString(R.string.help_text)));

		help.findViewById(R.id.changelog_button).performClick();
		// The changelog button opens a dialog, and its web view must have loaded the changelog
		// asset.
		AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
		WebView page = SettingsTest.find(changelog.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/changelog.html", shadowOf(page).getLastLoadedUrl());

		help.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsChoiceActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetChoiceListsThePlacedWidgetsAndOpensTheirSettings() throws Exception {
		Host host = host();
		// With no widget placed, the list shows the no-widgets message.
		SettingsChoiceActivity none = start(host, SettingsChoiceActivity.class, 0);
		assertTrue(texts(none).contains(none.getString(R.string.no_widgets)));

		host.placeWidget("5x1");
		int id = host.placeWidget("4x2");
		SettingsChoiceActivity choice = start(host, SettingsChoiceActivity.class, 0);
		ListView list = choice.getListView();
		// The 4x2 widget, placed later, is listed first and the 5x1 second.
		assertEquals("Calendar 4x2", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText());
		assertEquals("Calendar 5x1", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
		// Clicking row 0 must open ActivityChooser with the 4x2 widget's id as its extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent configure = shadowOf(choice).getNextStartedActivity();
		assertEquals(ActivityChooser.class.getName(), configure.getComponent().getClassName());
		assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void skinChooserAppliesABuiltInOrAnInstalledSkin() throws Exception {
		Host host = host();
		// The package is made to look installed, with the skin meta-data flag set to true and the
		// label Night, so it should appear on the chooser's installed page.
		PackageInfo skinPackage = new PackageInfo();
		skinPackage.packageName = "org.example.nightskin";
		skinPackage.applicationInfo = new ApplicationInfo();
		skinPackage.applicationInfo.packageName = skinPackage.packageName;
		skinPackage.applicationInfo.nonLocalizedLabel = "Night";
		skinPackage.applicationInfo.metaData = new Bundle();
		skinPackage.applicationInfo.metaData.putBoolean("com.dortelin.calendar.skin", true);
		shadowOf(host.context.getPackageManager()).installPackage(skinPackage);
		int id = host.placeWidget("5x1");

		SkinChooserActivity chooser = start(host, SkinChooserActivity.class, id);
		GridView grid = (GridView) chooser.findViewById(R.id.gridview);
		// Cell 0 is the built-in skin labelled Simi and carries the selected mark; cell 1 carries
		// the multiple-icon mark.
		assertEquals("Simi", ((TextView) grid.getChildAt(0).findViewById(android.R.id.text1)).getText());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selected_icon).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.icon_multiple).getVisibility());

		// Clicking cell 2 stores the skin name "sensitive" for the widget. After an update, the
		// widget's views must contain an event_color view.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("sensitive", new PreferencesStorage(host.context, id).getSkin(null));
		host.update(id);
		assertNotNull(host.widgetView(id).findViewById(R.id.event_color));
		// button2 opens the skin options screen, and the preview menu item opens PreviewActivity.
		chooser.findViewById(R.id.button2).performClick();
		assertEquals(SkinOptionsActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

		shadowOf(chooser).clickMenuItem(R.id.menu_preview);
		assertEquals(PreviewActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

		// The second pager page lists installed skins. After settle, its grid is found in the
		// pager's last child.
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		host.settle();
		GridView installed = (GridView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.gridview);
		assertEquals("Night", ((TextView) installed.getChildAt(0).findViewById(android.R.id.text1)).getText());
		// Picking the installed skin stores its package. button1 then starts a delete action on
		// "package:" plus that package name.
		installed.performItemClick(installed.getChildAt(0), 0, 0);
		assertEquals("org.example.nightskin", new PreferencesStorage(host.context, id).getSkinPackage());
		chooser.findViewById(R.id.button1).performClick();
		Intent uninstall = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.example.nightskin", uninstall.getDataString());
	}

	@Test
	public void donateAsksTheStoreWhichAnswersUnpaid() throws Exception {
		Host host = host();
		DonateActivity donate = start(host, DonateActivity.class, 0);
		// The click must leave the unpaid message, the answer purchase gives here.
		donate.findViewById(R.id.donate_button).performClick();
		assertEquals(donate.getString(R.string.donate_unpaid),
				((TextView) donate.findViewById(R.id.donate_message)).getText().toString());
	}

	@Test
	public void previewDrawsTheWidgetAndSwitchesItsBackground() throws Exception {
		Host host = host();
		host.loadData(CALENDARS + "event; calendar_id=1; title=Meeting; dtstart=today 10:00; dtend=today 11:00\n");
		int id = host.placeWidget("4x2");
		PreviewActivity preview = start(host, PreviewActivity.class, id);
		// The preview container's height must equal twice the widget_height dimension, cast down
		// to whole pixels.
		View container = (View) preview.findViewById(R.id.container_preview);
		assertEquals((int) (preview.getResources().getDimension(R.dimen.widget_height) * 2),
				container.getLayoutParams().height);
		ListView list = (ListView) container.findViewById(R.id.events_list);
		// The adapter's row 0 must contain the event title, and the container's first child must
		// fill the container's height.
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("Meeting"));
		assertEquals(container.getHeight(), ((ViewGroup) container).getChildAt(0).getHeight());

		// Two clicks of the switch-background item must each set a different background object.
		// Only identity is compared, not looks.
		Object first = container.getBackground();
		shadowOf(preview).clickMenuItem(R.id.menu_switchbg);
		Object second = container.getBackground();
		shadowOf(preview).clickMenuItem(R.id.menu_switchbg);
		Object third = container.getBackground();
		assertNotSame(first, second);
		assertNotSame(second, third);
	}

	@Test
	public void backupsAreMadeListedRestoredAndDeleted() throws Exception {
		Host host = host();
		host.loadData(CALENDARS);
		int id = host.placeWidget("5x1");
		PreferencesStorage storage = new PreferencesStorage(host.context, id);
		// The state to back up: 7 events, only calendar 2, and a custom tasks app with its launch
		// component.
		host.applySettings(id, "maxEventsNumber=7\ncalendars=2\ntasksApp=custom\ntasksLaunchComponent=org.example/.Tasks");
		WidgetPrefsActivity.RestoreFragment screen = start(host, WidgetPrefsActivity.RestoreFragment.class, id);

		screen.findViewById(R.id.backup_button).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.backup_name)).setText("");
		// A blank backup name must save nothing, so the list still has 0 rows after settle.
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, screen.getListView().getCount());

		screen.findViewById(R.id.backup_button).performClick();
		((EditText) name.findViewById(R.id.backup_name)).setText("mine");
		// With the name "mine", exactly one row appears, titled "mine".
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(1, screen.getListView().getCount());
		View row = screen.getListView().getChildAt(0);
		assertEquals("mine", ((TextView) row.findViewById(android.R.id.title)).getText());

		// The settings change after the backup, so the restore has to bring back the earlier
		// values.
		host.applySettings(id, "maxEventsNumber=9\ncalendars=1,2\ntasksApp=default");
		// Applying the row restores 7 events, the custom tasks app with its component, and
		// calendar 2 as the first loaded calendar id, then shows the restore_done toast.
		row.findViewById(R.id.apply_icon).performClick();
		host.settle();
		Preferences restored = storage.load();
		assertEquals(7, restored.maxEventsNumber);
		assertEquals("custom", restored.tasksApp);
		assertEquals("org.example/.Tasks", restored.tasksLaunchComponent.flattenToShortString());
		assertEquals(2, storage.loadCalendarIds(new com.dortelin.calendar.widget.calendar.CalendarQuery()
				.queryCalendars(host.context.getContentResolver()))[0]);
		assertEquals(host.context.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());

		// Deleting empties the list. Applying the stale row afterwards only shows the
		// backup_not_exist toast.
		row.findViewById(R.id.delete_action_button).performClick();
		host.settle();
		assertEquals(0, screen.getListView().getCount());
		row.findViewById(R.id.apply_icon).performClick();
		host.settle();
		assertEquals(host.context.getString(R.string.backup_not_exist), ShadowToast.getTextOfLatestToast());

		// the trash of a file that is gone: the toast, and the wait dialog closes
		row.findViewById(R.id.delete_action_button).performClick();
		// A second delete shows unable_delete_file, and the latest dialog must no longer be
		// showing.
		host.settle();
		assertEquals(host.context.getString(R.string.unable_delete_file), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
